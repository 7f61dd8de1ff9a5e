/*
 * Runs the set-up wizard for one event. It bulk-creates teams, distances, TKs and penalties,
 * deletes each of these lists wholesale, and imports teams or penalties from XLS, CSV or TXT
 * files. onCreate registers two file-picker launchers, and both hand their result to readFile with
 * a request code that picks the importer. onCreateViewInner wires every button to this fragment
 * and subscribes it to the event's lists and to each TK's action list, and onDestroyView undoes
 * those subscriptions. Every click goes through myClick, where a long press turns a delete into a
 * permanent one. The counter labels are refreshed by updateCount, either right after an action or
 * through the delayed Notify.
 */
package ru.nornevan.tursplit.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.torvenex.for_ev_a.mlib.ListHelper;
import com.torvenex.for_ev_a.mlib.mCommon;
import com.torvenex.for_ev_a.mlib.mException;
import com.torvenex.for_ev_a.mlib.mFireStoreCollection;
import com.torvenex.for_ev_a.mlib.mObject.mObject;
import com.torvenex.for_ev_a.mlib.mObject.mObject_Dialogs;
import com.torvenex.for_ev_a.mlib.mObject.mObject_DialogsFragment;
import com.torvenex.for_ev_a.mlib.mUser;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import ru.nornevan.tursplit.R;
import ru.nornevan.tursplit.c.Event;
import ru.nornevan.tursplit.c.cDistance;
import ru.nornevan.tursplit.c.cKp;
import ru.nornevan.tursplit.c.cPenalties;
import ru.nornevan.tursplit.c.cTeam;
import ru.nornevan.tursplit.mExcel;

/**
 * The fields object, context and mainView are not declared here, so they come from
 * mObject_DialogsFragment. Both plain clicks and long clicks land in myClick, and only the islong
 * flag differs between them.
 */
public class EventWizardFragment extends mObject_DialogsFragment<Event> implements mFireStoreCollection.MustBe_Notified<mObject>, View.OnLongClickListener {

    /**
     * These counter labels are assigned in onCreateViewInner. updateCount writes to all five of
     * them, so it can only run once they are set.
     */
    private TextView event_wizard_fragment_teams_label, event_wizard_fragment_di_label, event_wizard_fragment_kp_label,
            event_wizard_fragment_pe_label, event_wizard_fragment_actions_label;
    /**
     * This is true from the moment Notify schedules a recount until that recount has run, so at
     * most one recount is queued at a time.
     */
    private boolean Notify_isRunning = false;

    /**
     * These codes never reach the Activity Result API. Each launcher lambda passes its code
     * straight to readFile, so the two values only need to differ.
     */
    public static final int REQUESTCODE_TM = 4001;
    public static final int REQUESTCODE_PE = 4002;
    ActivityResultLauncher<Intent> startActivityIntentTeams;
    ActivityResultLauncher<Intent> startActivityIntentPenalties;

    /**
     * The launchers are registered before super.onCreate. The Activity Result API requires
     * registration before the fragment reaches the STARTED state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //Обработка выбранного файла команд
        startActivityIntentTeams = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> readFile(result, REQUESTCODE_TM));
        //Обработка выбранного файла оценок
        startActivityIntentPenalties = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> readFile(result, REQUESTCODE_PE));
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateViewInner(LayoutInflater inflater, ViewGroup container) {
        View newView = inflater.inflate(R.layout.event_wizard_fragment, container, false);
        newView.findViewById(R.id.event_wizard_fragment_teams_create).setOnClickListener(this);

        // Delete buttons also get a long-click listener, and a long press passes islong = true on
        // to DeleteAll. Create and from-file buttons react only to plain clicks.
        newView.findViewById(R.id.event_wizard_fragment_teams_delete).setOnClickListener(this);
        newView.findViewById(R.id.event_wizard_fragment_teams_delete).setOnLongClickListener(this);

        newView.findViewById(R.id.event_wizard_fragment_teams_fromfile).setOnClickListener(this);

        newView.findViewById(R.id.event_wizard_fragment_di_create).setOnClickListener(this);

        newView.findViewById(R.id.event_wizard_fragment_di_delete).setOnClickListener(this);
        newView.findViewById(R.id.event_wizard_fragment_di_delete).setOnLongClickListener(this);

        newView.findViewById(R.id.event_wizard_fragment_kp_create).setOnClickListener(this);

        newView.findViewById(R.id.event_wizard_fragment_kp_delete).setOnClickListener(this);
        newView.findViewById(R.id.event_wizard_fragment_kp_delete).setOnLongClickListener(this);

        newView.findViewById(R.id.event_wizard_fragment_pe_create).setOnClickListener(this);

        newView.findViewById(R.id.event_wizard_fragment_pe_delete).setOnClickListener(this);
        newView.findViewById(R.id.event_wizard_fragment_pe_delete).setOnLongClickListener(this);

        newView.findViewById(R.id.event_wizard_fragment_pe_fromfile).setOnClickListener(this);

        // The empty tag means a distance has been chosen even before the user picks one.
        // teams_create can then call getTag().toString() safely and gives the new teams an empty
        // diid.
        newView.findViewById(R.id.event_wizard_fragment_teams_distance).setTag("");
        newView.findViewById(R.id.event_wizard_fragment_teams_distance).setOnClickListener(this);

        newView.findViewById(R.id.event_wizard_fragment_actions_delete).setOnClickListener(this);
        newView.findViewById(R.id.event_wizard_fragment_actions_delete).setOnLongClickListener(this);

        // The cleanup button is shown only when MasterState() is 2. INVISIBLE keeps its place in
        // the layout, and the listeners are attached either way.
        newView.findViewById(R.id.event_wizard_fragment_clean_isdl).setVisibility(
                (mUser.MasterState() == 2 ? View.VISIBLE : View.INVISIBLE));
        newView.findViewById(R.id.event_wizard_fragment_clean_isdl).setOnClickListener(this);
        newView.findViewById(R.id.event_wizard_fragment_clean_isdl).setOnLongClickListener(this);

        event_wizard_fragment_teams_label = newView.findViewById(R.id.event_wizard_fragment_teams_label);
        event_wizard_fragment_kp_label = newView.findViewById(R.id.event_wizard_fragment_kp_label);
        event_wizard_fragment_di_label = newView.findViewById(R.id.event_wizard_fragment_di_label);
        event_wizard_fragment_pe_label = newView.findViewById(R.id.event_wizard_fragment_pe_label);
        event_wizard_fragment_actions_label = newView.findViewById(R.id.event_wizard_fragment_actions_label);

        // The counters follow the event's lists as well as the KPs' actions.
        object.teamFReader.attachNotify(this);
        object.kpFReader.attachNotify(this);
        object.diFReader.attachNotify(this);
        object.penaltiesFReader.attachNotify(this);
        //Подписка и чтение ТКшек
        for (cKp kp : object.kpFReader.list) {
            kp.actionList.attachNotify(this);
            kp.Read();
        }

        // Fills the labels once, from the lists as they stand when the view is built.
        updateCount();

        return newView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The subscriptions made with the view end with it.
        if (object == null) return;
        object.teamFReader.detachNotify(this);
        object.kpFReader.detachNotify(this);
        object.diFReader.detachNotify(this);
        object.penaltiesFReader.detachNotify(this);
        // Detaches from the action list of every TK the list holds now.
        for (cKp kp : object.kpFReader.list)
            kp.actionList.detachNotify(this);
    }

    @Override
    public void Notify(mObject parentObject) { //привязана к спискам действий ТК-шек
        // Notifications that arrive while one is pending are dropped. The one-second wait lets a
        // burst of list changes end in a single recount, which runs on the UI thread.
        if (Notify_isRunning) return;
        Notify_isRunning = true;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                updateCount();
            } catch (Exception e) {
                mCommon.AlertET(context, e, "EventWizardFragment.Notify");
            }
            // Clearing the flag after the recount lets the next change schedule a new one.
            Notify_isRunning = false;
        }, 1000);
    }

    /**
     * Reads the list sizes straight from the readers, with no database call. The distance counter
     * shows the size minus one, so a list of 4 distances shows "Дистанции:3". The action counter
     * adds up every TK's action list, so TKs with 2 and 5 actions show 7.
     */
    private void updateCount() {
        event_wizard_fragment_teams_label.setText(String.format("Команды: %s", object.teamFReader.list.size()));
        event_wizard_fragment_kp_label.setText(String.format("ТК: %s", object.kpFReader.list.size()));
        event_wizard_fragment_di_label.setText(String.format("Дистанции:%s", object.diFReader.list.size() - 1));
        event_wizard_fragment_pe_label.setText(String.format("Премия/Штраф: %s", object.penaltiesFReader.list.size()));
        int cou = 0;
        for (cKp kp : object.kpFReader.list) {
            cou += kp.actionList.list.size();
        }
        event_wizard_fragment_actions_label.setText(String.format("События: %s", cou));
    }

    /**
     * Picks the action by view id. It returns true when the id is one of the wizard's buttons and
     * the action ran or was rejected with a toast. It returns false for any other id, or when an
     * exception was caught and shown with AlertET. The log names the view by its tag, or by
     * toString() when there is no tag.
     */
    public boolean myClick(View v, boolean islong) {
        mCommon.Log("Flow", "Event_Wizard_Fragment.onClick: view.name = " + (v.getTag() == null ? v.toString() : v.getTag()));
        try {
            // The chosen distance's id is kept in the view's tag and its text in the label, and
            // teams_create later reads the tag as the distance id.
            if (v.getId() == R.id.event_wizard_fragment_teams_distance) {
                new mObject_Dialogs<cDistance>(context) {
                    @Override
                    public void callbackS(cDistance el) {
                        TextView tv = EventWizardFragment.this.mainView.findViewById(R.id.event_wizard_fragment_teams_distance);
                        tv.setTag(el.getid());
                        tv.setText(el.toString());
                    }
                }.DropDownMenu(v, object.diFReader.list);
            } else if (v.getId() == R.id.event_wizard_fragment_teams_create) {
                // The range is inclusive and must satisfy to > fr. So fr = 1, to = 5 writes five
                // teams named "1" to "5", while fr equal to to, or an empty end field, is
                // rejected.
                int fr, to;
                // При некорректном начале диапазона конец тоже обнуляется
                try {
                    fr = Integer.parseInt(((EditText) mainView.findViewById(R.id.event_wizard_fragment_teams_fr)).getText().toString());
                    try {
                        to = Integer.parseInt(((EditText) mainView.findViewById(R.id.event_wizard_fragment_teams_to)).getText().toString());
                    } catch (Exception e) {
                        to = 0;
                    }
                } catch (Exception e) {
                    fr = 0;
                    to = 0;
                }
                if (to <= fr) {
                    mCommon.Toast(context, "Кол-во введено некорректно!");
                    return true;
                }
                // Every team in the range gets the same distance id, which is "" when no distance
                // was picked.
                String distance__id = mainView.findViewById(R.id.event_wizard_fragment_teams_distance).getTag().toString();
                // Each team is written on its own, so the loop makes to - fr + 1 writes.
                for (int i = fr; i <= to; i++) {
                    cTeam el = new cTeam(object);
                    el.name = Integer.toString(i);
                    el.diid = distance__id;
                    el.Write();
                }
                updateCount();
                mCommon.Toast(context, "Готово");

            } else if (v.getId() == R.id.event_wizard_fragment_teams_fromfile) {
                // The format notice is shown first, and the picker opens only after the user
                // confirms it.
                mCommon.ShowDialog(context,
                        "Для загрузки требуется XLS(или CSV) Файл с 4-мя колонками: \n" +
                                "  1 - Номер команды\n" +
                                "  2 - Список участников(через запятую)\n" +
                                "  3 - Название дистанции/зачета\n" +
                                "  4 - Примечание\n" +
                                "Лишние листы и данные не допускаются!",
                        "Файл загрузки команд",
                        () -> {
                            // The picker accepts any MIME type. readFile decides from the file
                            // name's extension whether it can read the file.
                            Intent chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
                            chooseFile.setType("*/*");
                            startActivityIntentTeams.launch(chooseFile);
                        }, null);

            } else if (v.getId() == R.id.event_wizard_fragment_pe_fromfile) {
                mCommon.ShowDialog(context,
                        "Для загрузки требуется XLS(или CSV) Файл с 3-мя колонками: \n" +
                                "  1 - Код штрафа(не обязательный)\n" +
                                "  2 - Название оценки/штрафа\n" +
                                "  3 - Кол-во баллов\n" +
                                "Лишние листы и данные не допускаются!",
                        "Файл загрузки оценок",
                        () -> {
                            Intent chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
                            chooseFile.setType("*/*");
                            startActivityIntentPenalties.launch(chooseFile);
                        }, null);

            } else if (v.getId() == R.id.event_wizard_fragment_di_create) {
                // Empty or non-numeric input becomes 0, and the check below rejects it along with
                // negatives.
                int count;
                try {
                    count = Integer.parseInt(((EditText) mainView.findViewById(R.id.event_wizard_fragment_di_count)).getText().toString());
                } catch (Exception e) {
                    count = 0;
                }
                if (count <= 0) {
                    mCommon.Toast(context, "Кол-во введено некорректно!");
                    return true;
                }
                // Numbering starts at 1 on every run, so running it twice writes a second
                // "Дистанция №1" and so on beside the first.
                for (int i = 1; i <= count; i++) {
                    cDistance el = new cDistance(object);
                    el.name = String.format(Locale.ROOT, "Дистанция №%d", i);
                    el.Write();
                }
                updateCount();
                mCommon.Toast(context, "Готово");

            } else if (v.getId() == R.id.event_wizard_fragment_kp_create) {
                int count;
                try {
                    count = Integer.parseInt(((EditText) mainView.findViewById(R.id.event_wizard_fragment_kp_count)).getText().toString());
                } catch (Exception e) {
                    count = 0;
                }
                if (count <= 0) {
                    mCommon.Toast(context, "Кол-во введено некорректно!");
                    return true;
                }
                // Like distances, TKs are named "ТК №1" to "ТК №count", and the numbering starts
                // at 1 on each run.
                for (int i = 1; i <= count; i++) {
                    cKp el = new cKp(object);
                    el.name = String.format(Locale.ROOT, "ТК №%d", i);
                    el.Write();
                }
                updateCount();
                mCommon.Toast(context, "Готово");

            } else if (v.getId() == R.id.event_wizard_fragment_pe_create) {
                int count;
                try {
                    count = Integer.parseInt(((EditText) mainView.findViewById(R.id.event_wizard_fragment_pe_count)).getText().toString());
                } catch (Exception e) {
                    count = 0;
                }
                if (count <= 0) {
                    mCommon.Toast(context, "Кол-во введено некорректно!");
                    return true;
                }
                // Penalty i gets key "p" + i and is worth i points, so count = 3 writes p1, p2, p3
                // worth 1, 2 and 3.
                for (int i = 1; i <= count; i++) {
                    cPenalties el = new cPenalties(object);
                    el.skey = String.format(Locale.ROOT, "p%d", i);
                    el.name = String.format(Locale.ROOT, "Премия#%d", i);
                    el.coun = i;
                    el.Write();
                }
                updateCount();
                mCommon.Toast(context, "Готово");

            } else if (v.getId() == R.id.event_wizard_fragment_kp_delete) {
                // islong changes both the wording of the question and the flag passed to
                // DeleteAll. Nothing is deleted until the user confirms.
                mCommon.ShowDialog(context,
                        "Вы уверены, что хотите " + (islong ? "удалить БЕЗВОЗВРАТНО" : "удалить") + " все тк?",
                        "Удаление ТК",
                        () -> {
                            object.kpFReader.DeleteAll(islong);
                            updateCount();
                            mCommon.Toast(context, "Готово");
                        }, null, null);

            } else if (v.getId() == R.id.event_wizard_fragment_di_delete) {
                mCommon.ShowDialog(context,
                        "Вы уверены, что хотите " + (islong ? "удалить БЕЗВОЗВРАТНО" : "удалить") + " все дистанции?",
                        "Удаление Дистанций",
                        () -> {
                            object.diFReader.DeleteAll(islong);
                            updateCount();
                            mCommon.Toast(context, "Готово");
                        }, null, null);

            } else if (v.getId() == R.id.event_wizard_fragment_teams_delete) {
                mCommon.ShowDialog(context,
                        "Вы уверены, что хотите " + (islong ? "удалить БЕЗВОЗВРАТНО" : "удалить") + " все команды?",
                        "Удаление Команд",
                        () -> {
                            object.teamFReader.DeleteAll(islong);
                            updateCount();
                            mCommon.Toast(context, "Готово");
                        }, null, null);

            } else if (v.getId() == R.id.event_wizard_fragment_pe_delete) {
                mCommon.ShowDialog(context,
                        "Вы уверены, что хотите " + (islong ? "удалить БЕЗВОЗВРАТНО" : "удалить") + " все штрафы?",
                        "Удаление Штрафов",
                        () -> {
                            object.penaltiesFReader.DeleteAll(islong);
                            updateCount();
                            mCommon.Toast(context, "Готово");
                        }, null, null);

            } else if (v.getId() == R.id.event_wizard_fragment_actions_delete) {
                // Actions live inside each TK, so clearing them means calling DeleteAll on every
                // TK's action list in turn.
                mCommon.ShowDialog(context,
                        "Вы уверены, что хотите " + (islong ? "удалить БЕЗВОЗВРАТНО" : "удалить") + " все действия?",
                        "Удаление Действий",
                        () -> {
                            for (cKp kp : object.kpFReader.list) {
                                kp.actionList.DeleteAll(islong);
                            }
                            updateCount();
                            mCommon.Toast(context, "Готово");
                        }, null, null);

            } else if (v.getId() == R.id.event_wizard_fragment_clean_isdl) {
                // This runs at once, with no confirmation from this fragment.
                object.CleanISDL(context);
            } else {
                // Ids the wizard does not own return false, which the long-click path reports back
                // to Android.
                return false;
            }
            return true;
        } catch (Exception e) {
            mCommon.AlertET(context, e, "");
            return false;
        }
    }

    /**
     * The base class's onClick also runs on a long press, after the wizard's own handling.
     * Returning true marks the long press as consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        boolean res = myClick(v, true);
        super.onClick(v);
        return res;
    }

    /**
     * The wizard handles the view first, and then the base class sees the same click.
     */
    @Override
    public void onClick(View v) {
        myClick(v, false);
        super.onClick(v);
    }


    private String getDisplayName(Uri uri) {
        String res = null;
        try {
            File myFile = new File(uri.toString());
            if (uri.toString().startsWith("content://")) {
                Cursor cursor = null;
                try {
                    if (getActivity() != null) {
                        cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                            if (nameIndex != -1) {
                                res = cursor.getString(nameIndex);
                            }
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else if (uri.toString().startsWith("file://")) {
                res = myFile.getName();
            }
        } catch (Exception ignored) {
        }
        return res;
    }

    /**
     * Returns the text after the last dot, so "teams.xls" gives "xls". A name with no dot gives -1
     * + 1 = 0, so "teams" is returned whole and then counts as unsupported. Matching is
     * case-sensitive, so "XLS" matches no case in readFile. A null name throws inside the try, and
     * the method returns null.
     */
    private String getFileExtension(String inp) {
        try {
            return inp.substring(inp.lastIndexOf(".") + 1);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * requestCode selects the importer: REQUESTCODE_TM imports teams, and any other value imports
     * penalties.
     */
    public void readFile(ActivityResult result, int requestCode) {
        // When the picker is cancelled there is no data intent, and the method returns without any
        // message.
        if(result.getData() == null)
            return;
        Uri uri = result.getData().getData();
        if (uri == null) {
            mCommon.Toast(context, "Файл не выбран(URI).");
            return;
        }

        try {
            String fname = getDisplayName(uri);
            if (fname == null) {
                mCommon.Toast(context, "Ошибка обработки файла.");
                return;
            }
            String ext = getFileExtension(fname);
            if (ext == null) {
                mCommon.Toast(context, "Ошибка обработки файла." + fname);
                return;
            }

            // Every importer below produces this shape, so both row-processing branches work the
            // same whether the source was XLS or text.
            List<List<String>> rows; //строки, каждая - список ячеек {0,1,2,3}

            switch (ext) {
                // XLS rows come from mExcel. A file that will not open, or rows that come back
                // null, end the import with a toast.
                case "xls":
                    mExcel mExcel = new mExcel(context);
                    if (!mExcel.Open(uri)) {
                        mCommon.Toast(context, "Ошибка открытия файла.");
                        return;
                    }
                    rows = mExcel.ReadRows();
                    // The workbook is closed once the rows have been read from it, or failed to.
                    mExcel.Close();
                    if (rows == null)
                    {
                        mCommon.Toast(context, "Ошибка обработки файла.");
                        return;
                    }
                    break;
                case "csv":
                case "txt":
                    // The text is decoded with the platform default charset. Try-with-resources
                    // closes the reader, and with it the stream.
                    InputStream inputStream = context.getContentResolver().openInputStream(uri);
                    if (inputStream == null) {
                        mCommon.AlertET(context, new mException("Event_Wizard_Fragment.onActivityResult: ", "inputStream==null"), "");
                        return;
                    }
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                        rows = new ArrayList<>();
                        String line = reader.readLine();
                        while (line != null) {
                            // All double quotes are removed before splitting, so quoting does not
                            // keep a separator inside one cell.
                            line = line.replace("\"", "");
                            // Semicolons win, and commas act as separators only on a line with no
                            // semicolon. So "7,Ivanov,Main" becomes three cells, while "7;Ivanov,
                            // Petrov;Main" keeps the comma inside the second cell. Each line is
                            // judged on its own.
                            if (!line.contains(";") && line.contains(",")) {
                                line = line.replace(",", ";");
                            }
                            // String.split drops trailing empty cells, so "5;;" gives just ["5"],
                            // and ";" gives an empty list. An empty line gives [""].
                            List<String> rowDataList = Arrays.asList(line.split(";"));
                            rows.add(rowDataList);
                            line = reader.readLine();
                        }
                    }
                    break;
                // An unsupported extension ends up with two toasts: this one, and then the one
                // below for the null rows.
                default:
                    mCommon.Toast(context, ext + " Файлы не поддерживаются!");
                    rows = null;
                    break;
            }
            if (rows == null) {
                mCommon.Toast(context, "Ошибка обработки файла." + fname);
                return;
            }
            // Team import: one team per row. Rows that are empty, or whose first cell is empty,
            // are skipped.
            if (requestCode == REQUESTCODE_TM) {
                cDistance curdi;
                String members, distanceName, memo;
                for (int i = 0; i < rows.size(); i++) {
                    List<String> row = rows.get(i);
                    if (row.isEmpty())
                        continue;
                    String teamNum = row.get(0);
                    if (teamNum.isEmpty())
                        continue;
                    // Missing cells fall back to defaults: no members, no distance and a null
                    // memo.
                    members = row.size() > 1 ? row.get(1) : "";
                    distanceName = row.size() > 2 ? row.get(2) : "";
                    memo = row.size() > 3 ? row.get(3) : null;
                    // Newlines are dropped and semicolons become commas, and then each comma gets
                    // a space after it. "Ivanov,Petrov" becomes "Ivanov, Petrov", but "A, B"
                    // becomes "A,  B" with two spaces.
                    members = members.replace("\n", "").replace(";", ",").replace(",", ", ");
                    curdi = null;
                    // Distances are matched by name. A name that is not found creates, writes and
                    // adds a new distance, so later rows with the same name reuse it. With an
                    // empty name, the team keeps cTeam's default diid.
                    if (!distanceName.isEmpty()) {
                        curdi = object.diFReader.getbyName(distanceName);
                        if (curdi == null) {
                            curdi = new cDistance(object);
                            curdi.name = distanceName;
                            curdi.Write();
                            object.diFReader.list.add(curdi);
                        }
                    }
                    cTeam me = new cTeam(object);
                    me.name = teamNum;
                    if (curdi != null) me.diid = curdi.id_2;
                    me.setmembersstring(members);
                    me.memo = memo;
                    me.Write();
                }
            } else {
                // rows is assigned in several branches, so it is not effectively final. This copy
                // is what the anonymous class can capture.
                List<List<String>> penaltyRows = rows;
                // The user picks the TKs that every imported penalty will apply to. The list
                // passed in is empty, so no TK starts out selected.
                new mObject_Dialogs<cKp>(context) {
                    @Override
                    public void callbackM(List<cKp> list) {
                        int cou = 0;
                        // Cancel hands back no TKs, and then nothing is written.
                        if (!list.isEmpty()) {
                            for (int i = 0; i < penaltyRows.size(); i++) {
                                List<String> row = penaltyRows.get(i);
                                // Rows with fewer than three cells are skipped. The third cell
                                // must parse as a float, so "5" gives 5.0, and a row with text
                                // there (a heading) is skipped.
                                if (row.size() >= 3) {
                                    cPenalties me = new cPenalties(EventWizardFragment.this.object);
                                    me.skey = row.get(0);
                                    me.name = row.get(1);
                                    try {
                                        me.coun = Float.parseFloat(row.get(2));
                                    } catch (NumberFormatException e) {
                                        continue;
                                    }
                                    // Every penalty gets the same list of ids, built from the TKs
                                    // the user selected.
                                    me.kpls = new ListHelper<cKp>().getListId(list);
                                    me.Write();
                                    // One penalty per valid row, applying at all the selected
                                    // TKs. Two TKs and three valid rows report 3.
                                    cou++;
                                }
                            }
                            // Once the penalties exist, each selected TK is written again.
                            for (cKp el : list)
                                el.Write();
                        }
                        // The count covers only the rows that were written. It is 0 when nothing
                        // was selected or when no row had a numeric third cell.
                        mCommon.Toast(EventWizardFragment.this.context, String.format(Locale.ROOT, "Добавлено %d элементов.", cou));
                    }
                }.DropDownMenuMulti(object.kpFReader.list, new ArrayList<>());
            }
            // The counters are refreshed here, because the event's lists changed without passing
            // through Notify's delay.
            updateCount();
            mCommon.Toast(context, "Готово");
        } catch (Exception e) {
            // Read errors, such as a failure from openInputStream, end the import here and are
            // shown in an alert.
            mCommon.AlertET(context, e, "");
        }
    }

}
