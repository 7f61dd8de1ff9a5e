/*
 * Lets fragments report start, stop or a new title to their host.
 */
package ru.nornevan.tursplit.fragments;

public interface OnFragmentInteractionListener {
    enum TYPE {TITLEUPDATE, FragmentStart, FragmentStop, STOP};

    void onFragmentInteraction(OnFragmentInteractionListener.TYPE action, Object data);
}
