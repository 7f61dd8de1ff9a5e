/*
 * Builds the settings screen from the pref XML and gives its entries their behaviour. These are
 * update and share links for the stable and night builds taken from remote config, a database
 * statistics dialog, user statistics for masters, and journal open, share and backup actions. Each
 * entry is looked up by key; if a key is not found, an alert with an mException naming it is shown
 * and the rest of the screen is still set up. Handlers get the activity or context when tapped,
 * not when they are set up.
 */
package ru.nornevan.tursplit.fragments;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.torvenex.for_ev_a.mlib.mCommon;
import com.torvenex.for_ev_a.mlib.mException;
import com.torvenex.for_ev_a.mlib.mFireStore;
import com.torvenex.for_ev_a.mlib.mRemoteConfig;
import com.torvenex.for_ev_a.mlib.mUser;

import ru.nornevan.tursplit.Base;
import ru.nornevan.tursplit.R;
import ru.nornevan.tursplit.c.cAction;

public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // rootKey lets the same XML open at a nested screen when one is given; null loads the
        // whole tree.
        setPreferencesFromResource(R.xml.pref, rootKey);

        Preference pref_update_stable = findPreference("pref_update_stable");
        if(null!=pref_update_stable){
            // Returning true from each click listener marks the click as handled, so the
            // preference does no default action of its own.
            pref_update_stable.setOnPreferenceClickListener((e)->{
                // requireActivity throws if the fragment is no longer attached when the entry is
                // tapped.
                mCommon.Update(requireActivity(), mRemoteConfig.getInstance().app_download_stable);
                return true;
            });
        } else {
            mCommon.AlertET(requireActivity(),new mException("onCreatePreferences",
                    "pref_update_stable=null"),"");}

        Preference pref_update_stable_share = findPreference("pref_update_stable_share");
        if(null!=pref_update_stable_share){
            pref_update_stable_share.setOnPreferenceClickListener((e)->{
                // The share entries send the same remote-config link as the matching update entry,
                // with a caption in front.
                mCommon.UpdateShare(requireActivity(),"StSp","Ссылка для скачивания: "
                        + mRemoteConfig.getInstance().app_download_stable);
                return true;
            });
        } else {
            mCommon.AlertET(requireActivity(),new mException("onCreatePreferences",
                    "pref_update_stable_share=null"),"");}

        Preference pref_update_night = findPreference("pref_update_night");
        if(null!=pref_update_night){
            pref_update_night.setOnPreferenceClickListener((e)->{
                mCommon.Update(requireActivity(),mRemoteConfig.getInstance().app_download_night);
                return true;
            });
        } else {
            mCommon.AlertET(requireActivity(),new mException("onCreatePreferences","pref_update_night=null"),"");}

        Preference pref_update_night_share = findPreference("pref_update_night_share");
        if(null!=pref_update_night_share){
            pref_update_night_share.setOnPreferenceClickListener((e)->{
                mCommon.UpdateShare(requireActivity(),"StSp","Ссылка для скачивания: " + mRemoteConfig.getInstance().app_download_night);
                return true;
            });
        } else {
            mCommon.AlertET(requireActivity(),new mException("onCreatePreferences","pref_update_night_share=null"),"");}


        Preference pref_database_stats = findPreference("pref_database_stats");
        if(null!=pref_database_stats){
            pref_database_stats.setOnPreferenceClickListener((e)->{
                // getDBStats is called at tap time, not when the screen is built.
                mCommon.ShowDialog(requireActivity(), mFireStore.getDBStats(),"Статистика БД:");
                return true;
            });
        } else {
            mCommon.AlertET(requireActivity(),new mException("onCreatePreferences",
                    "pref_database_stats=null"),"");}

        Preference pref_users_stats = findPreference("pref_users_stats");
        if(null!=pref_users_stats){
            // Visibility depends on isMaster of mUser.currentUser, so a signed-in user must exist
            // when this screen opens.
            pref_users_stats.setVisible(mUser.currentUser.isMaster());
            pref_users_stats.setOnPreferenceClickListener((e)->{
                Base.showStats(requireActivity());
                return true;
            });
        } else {
            mCommon.AlertET(requireActivity(),new mException("onCreatePreferences","pref_users_stats=null"),"");}

            //pref_journal_open
        Preference pref_journal_open = findPreference("pref_journal_open");
        if(null!=pref_journal_open){
            pref_journal_open.setOnPreferenceClickListener((e)->{
                // The journal handlers pass getContext() to cAction at tap time.
                cAction.OpenJournal(getContext());
                return true;
            });
        } else {
            mCommon.AlertET(requireActivity(),new mException("onCreatePreferences","pref_journal_open=null"),"");}
            //pref_journal_share
        Preference pref_journal_share = findPreference("pref_journal_share");
        if(null!=pref_journal_share){
            pref_journal_share.setOnPreferenceClickListener((e)->{
                cAction.ShareJournal(getContext());
                return true;
            });
        } else {
            mCommon.AlertET(requireActivity(),new mException("onCreatePreferences","pref_journal_share=null"),"");}
            //pref_journal_clean
        Preference pref_journal_clean = findPreference("pref_journal_clean");
        if(null!=pref_journal_clean){
            pref_journal_clean.setOnPreferenceClickListener((e)->{
                // The clean entry runs BackupJournal.
                cAction.BackupJournal(getContext());
                return true;
            });
        } else {
            mCommon.AlertET(requireActivity(),new mException("onCreatePreferences","pref_journal_clean=null"),"");}

        //pref_deleteconfirmation - активность по Master Vip
        Preference pref_deleteconfirmation = findPreference("pref_deleteconfirmation");
        if(null!=pref_deleteconfirmation){
            // Only MasterState 2 enables the delete-confirmation setting; at other levels it stays
            // listed but greyed out.
            pref_deleteconfirmation.setEnabled(mUser.MasterState() == 2);
        } else {
            mCommon.AlertET(requireActivity(),new mException("onCreatePreferences",
                    "pref_users_stats=null"),"");}
    }

}
