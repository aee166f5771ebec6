/*
 * Shows the FAQ as an expandable list in which each question opens to a single answer, and
 * clicking keeps at most one question open. onCreateView pairs the question and answer string
 * arrays by index into a header list and a map from question to answers, and the inner adapter
 * reads both to build its rows. The group click handler collapses the previously opened group
 * before expanding the clicked one, and remembers its position in intLastExpandedGroupPosition.
 * The toolbar title reads FAQ while the view exists and is set back to the settings title when it
 * is destroyed.
 */
package com.fenrinor.faxpro.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrinor.faxpro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment responsible for the FAQ Functionality
 */
public class FragmentFAQ extends BaseFragment {
    private ExpandableListView mExpandableListView;
    private List<String> listDataHeader;
    /**
     * Answers are keyed by question text, so two identical questions share one entry and both show
     * the later answer.
     */
    private HashMap<String, List<String>> listDataChild;
    /**
     * -1 means no group has been opened yet.
     */
    private int intLastExpandedGroupPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_faq, container, false);
        mExpandableListView = (ExpandableListView) fragmentView.findViewById(R.id.fragment_faq_listview_list);
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();
        String[] mStringsData = getActivity().getResources().getStringArray(R.array.faq_list);
        String[] mStringsChildData = getActivity().getResources().getStringArray(R.array.faq_sub_list);

        if (mStringsData.length > 0) {
            Collections.addAll(listDataHeader, mStringsData);
        }

        // Answers are matched to questions by index, so faq_sub_list needs at least as many
        // entries as faq_list or this throws ArrayIndexOutOfBoundsException; extra answers are
        // ignored.
        for (int i = 0; i < listDataHeader.size(); i++) {
            List<String> answers = new ArrayList<>();
            answers.add(mStringsChildData[i]);
            listDataChild.put(listDataHeader.get(i), answers);
        }
        // A transparent cache colour hint keeps the row backgrounds visible while scrolling.
        mExpandableListView.setCacheColorHint(Color.TRANSPARENT);
        mExpandableListView.setAdapter(new adapter());

        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // The clicked group is scrolled to the top first.
                mExpandableListView.setSelectionFromTop(groupPosition, 0);
                // This is read before collapsing, because when the clicked group is the one last
                // opened, collapsing changes it. Example: with group 2 open, clicking 2 gives
                // false, so it is collapsed and stays closed; clicking 3 instead gives true, so 2
                // collapses and 3 opens.
                Boolean shouldExpand = (!mExpandableListView.isGroupExpanded(groupPosition));

                mExpandableListView.collapseGroup(intLastExpandedGroupPosition);

                if (shouldExpand)
                    mExpandableListView.expandGroup(groupPosition);

                intLastExpandedGroupPosition = groupPosition;
                mExpandableListView.setSelection(groupPosition);
                // Returning true marks the click as handled, so the list's own toggle does not
                // undo the collapse or expand above.
                return true;
            }
        });

        getmActivity().getmMyTextViewTitle().setText(R.string.faq);
        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the settings title when the FAQ view goes away.
        getmActivity().getmMyTextViewTitle().setText(R.string.lbl_title_settings);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        getmActivity().finishFragmentOrActivity(null);
    }

    public class adapter extends BaseExpandableListAdapter implements
            View.OnClickListener {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Looks up the answers by the question at that position, then picks one answer; every
            // list built here holds one item.
            return listDataChild.get(listDataHeader.get(groupPosition)).get(
                    childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Positions serve as ids, which matches hasStableIds returning false.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            viewHolderChild mChild;
            // Inflates a row only when the list offers no recycled view, and keeps its text view
            // in the tag for reuse.
            if (convertView == null) {
                mChild = new viewHolderChild();
                convertView = getmActivity().getLayoutInflater().inflate(R.layout.row_expand, null);
                mChild.mTextView_Child = (TextView) convertView.findViewById(R.id.row_expand_textview_detail);
                convertView.setTag(mChild);
            } else {
                mChild = (viewHolderChild) convertView.getTag();

            }
            mChild.mTextView_Child.setText(listDataChild.get(
                    listDataHeader.get(groupPosition)).get(childPosition));

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return listDataChild.get(listDataHeader.get(groupPosition))
                    .size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return listDataHeader.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return listDataHeader.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            viewHolderParent mParent;
            if (convertView == null) {
                mParent = new viewHolderParent();
                convertView = getmActivity().getLayoutInflater().inflate(R.layout.row_faq_list, null);
                mParent.mTextView_Parent = (TextView) convertView.findViewById(R.id.row_faq_list_textview_faq);
                mParent.mRelativeLayoutMain = (RelativeLayout) convertView.findViewById(R.id.row_faq_list_relative_main);

                convertView.setTag(mParent);
            } else {
                mParent = (viewHolderParent) convertView.getTag();
            }

            // The background shape depends on position. With five groups, group 0 gets the top
            // shape, group 4 gets the bottom shape while collapsed and the middle shape while
            // expanded so that its answer row continues below it, and groups 1 to 3 get the middle
            // shape. A single group always takes the top case.
            if (groupPosition == 0) {
                mParent.mRelativeLayoutMain
                        .setBackgroundResource(R.drawable.textbox_top);
            } else if (groupPosition == (listDataHeader.size() - 1) && !isExpanded) {
                mParent.mRelativeLayoutMain.setBackgroundResource(R.drawable.textbox_bottom);
            } else if (groupPosition == (listDataHeader.size() - 1) && isExpanded) {
                mParent.mRelativeLayoutMain.setBackgroundResource(R.drawable.textbox_middle);
            } else {
                mParent.mRelativeLayoutMain.setBackgroundResource(R.drawable.textbox_middle);
            }
            mParent.mTextView_Parent.setText((String) getGroup(groupPosition));
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public void onClick(View v) {
            // Routes the toolbar back image's id to the fragment's onBackPressed; other ids are
            // ignored.
            switch (v.getId()) {
                case R.id.toolbar_img_back:
                    onBackPressed();
                    break;
            }
        }

        /**
         * Holders cache each recycled row's views so that getGroupView and getChildView can skip
         * findViewById.
         */
        class viewHolderParent {
            RelativeLayout mRelativeLayoutMain;
            TextView mTextView_Parent;
        }

        class viewHolderChild {
            TextView mTextView_Child;
        }
    }
}
