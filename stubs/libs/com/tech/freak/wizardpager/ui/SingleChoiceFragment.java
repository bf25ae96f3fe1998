// Stand-in for the wizard pager library's single-choice page fragment (not served by any registry): the page title
// and a ListView of the page's choices; picking one stores it under Page.SIMPLE_DATA_KEY.
package com.tech.freak.wizardpager.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.Dortetec.R;
import com.tech.freak.wizardpager.model.Page;
import com.tech.freak.wizardpager.model.SingleFixedChoicePage;

import java.util.List;

/**
 * Builds the list with a plain Fragment and its own ListView instead of the library's
 * ListFragment, so getListView() and onListItemClick are not available on this class.
 */
public class SingleChoiceFragment extends Fragment {
    protected static final String ARG_KEY = "key";

    protected SingleFixedChoicePage mPage;
    protected ListView mList;
    private PageFragmentCallbacks mCallbacks;

    public static SingleChoiceFragment create(String key) {
        return withKey(new SingleChoiceFragment(), key);
    }

    protected static <T extends Fragment> T withKey(T fragment, String key) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof PageFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }
        mCallbacks = (PageFragmentCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPage = (SingleFixedChoicePage) mCallbacks.onGetPage(getArguments().getString(ARG_KEY));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from the host app's resources, which must define android.R.id.title and
        // android.R.id.list, while the library ships its own page layout.
        View rootView = inflater.inflate(R.layout.wizard_page_choices, container, false);
        ((TextView) rootView.findViewById(android.R.id.title)).setText(mPage.getTitle());
        mList = rootView.findViewById(android.R.id.list);
        mList.setChoiceMode(choiceMode());
        mList.setAdapter(new ArrayAdapter<>(inflater.getContext(), choiceMode() == AbsListView.CHOICE_MODE_MULTIPLE
                ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_single_choice,
                android.R.id.text1, mPage.getChoices()));
        List<String> choices = mPage.getChoices();
        for (int i = 0; i < choices.size(); i++) {
            mList.setItemChecked(i, isPicked(choices.get(i)));
        }
        mList.setOnItemClickListener((parent, view, position, id) -> {
            storeAnswer();
            mPage.notifyDataChanged();
        });
        return rootView;
    }

    protected int choiceMode() {
        return AbsListView.CHOICE_MODE_SINGLE;
    }

    protected boolean isPicked(String choice) {
        return choice.equals(mPage.getData().getString(Page.SIMPLE_DATA_KEY));
    }

    protected void storeAnswer() {
        mPage.getData().putString(Page.SIMPLE_DATA_KEY, mPage.getChoices().get(mList.getCheckedItemPosition()));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }
}
