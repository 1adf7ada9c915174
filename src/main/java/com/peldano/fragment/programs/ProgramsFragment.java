/*
 * Lists programs grouped by category in an expandable list, with program type, semester and
 * free-text search filters, and opens a details screen when a program is tapped. Every load asks
 * the REST service for the school's full program list, and filtering happens on the client after
 * the response arrives. The current filter values live in fields, so each filtered reload
 * reapplies all three in turn. An unfiltered copy of the data feeds the choices shown in
 * FilterPrograms dialogs. Dialog choices come back through onActivityResult, which records the new
 * value and starts another load.
 */
package com.peldano.fragment.programs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.SearchView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.adapter.ProgramListAdapter;
import com.peldano.base.BaseFragment;
import com.peldano.model.programs.ProgramCategories;
import com.peldano.model.programs.ProgramCategory;
import com.peldano.model.programs.Programs;
import com.peldano.util.FragmentToolbox;
import com.peldano.util.Guard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IllegalFormatFlagsException;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProgramsFragment extends BaseFragment implements ExpandableListView.OnChildClickListener {
    public static final String TAG = "ProgramsFragment";
    public static final String FEATURE_TAG = "Programs";
    protected ExpandableListView programsListView;
    ProgramListAdapter programListAdapter;
    WrapperExpandableListAdapter wrapperAdapter;
    /**
     * "All" means no type or semester filter, and an empty string means no search filter. Every
     * filtered load reads all three fields, so changing one keeps the others in effect.
     */
    String mProgramTypeFilter = "All";
    String mSemesterFilter = "All";
    String mSearchFilter = "";
    private String pageTitle;
    /**
     * Data used to build the filter choices and to decide whether the filter buttons are shown.
     */
    ProgramCategories programCategoriesGlobal;
    View mThisView;
    Button mProgramTypeBtn;
    Button mSemesterTypeBtn;
    SearchView mSearchView;
    SwipeRefreshLayout mSwipeRefresh;

    /**
     * Request code given to the dialog and checked in onActivityResult. The other constants are
     * filter types passed to loadProgramsData and echoed back by the dialog, except
     * FILTER_TYPE_ERROR, which marks an unusable result.
     */
    public static final int FILTER_PROGRAMS_CODE = 0;
    public static final int FILTER_PROGRAMS_TYPES = 1;
    public static final int FILTER_SEMESTERS = 2;
    public static final int FILTER_SEARCH = 3;
    public static final int FILTER_TYPE_ERROR = -1;
    public static final int LAUNCH_FILTERING = 4;
    public static final int NO_FILTER_TYPE = 5;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mThisView = inflater.inflate(R.layout.layout_frag_programs, container, false);
        return inflater.inflate(R.layout.layout_frag_programs, container, false);


    }

    @Override
    public void onResume() {
        super.onResume();

        // mSearchView is assigned in onViewCreated, which runs before onResume. Each text change
        // stores the query and starts a new load that reapplies all three filters.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                mSearchFilter = newText;
                loadProgramsData(FILTER_SEARCH, newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView's default behavior.
                return false;
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolBar(view);
        mSwipeRefresh = view.findViewById(R.id.swipe_container);
        programsListView = view.findViewById(R.id.programs_list_view);
        programsListView.setOnChildClickListener(this);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });
        // Two requests are queued here: the unfiltered one only seeds programCategoriesGlobal and
        // the filter buttons, while the launch-filtered one fills the list.
        loadProgramsData(NO_FILTER_TYPE,"All");


        Bundle args = getArguments();
        if (args != null && args.containsKey("EXTRA_TITLE")) {
            pageTitle = args.getString("EXTRA_TITLE");
        }
        // pageTitle stays null when the arguments hold no EXTRA_TITLE. In that case
        // filterByProgramTypeAtLaunch matches nothing and the full list is shown, unexpanded.
        loadProgramsData(LAUNCH_FILTERING, pageTitle);

        Guard.AssertIsNotNull(RecdApplication.getConfiguration().getSelectedSchool());


        mProgramTypeBtn = view.findViewById(R.id.clubs_filter_type);
        mProgramTypeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choices come from programCategoriesGlobal rather than the list currently shown,
                // and are sorted alphabetically before the dialog opens.
                ArrayList<String> categories = getFilterData(FILTER_PROGRAMS_TYPES, programCategoriesGlobal);
                Collections.sort(categories);
                openFilterDialog(FILTER_PROGRAMS_TYPES, categories);
            }
        });
        mSemesterTypeBtn = view.findViewById(R.id.clubs_filter_semester);
        mSemesterTypeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> categories = getFilterData(FILTER_SEMESTERS, programCategoriesGlobal);
                Collections.sort(categories);
                openFilterDialog(FILTER_SEMESTERS, categories);
            }
        });
        mSearchView = view.findViewById(R.id.filter_search);

    }

    private void loadProgramsData(final int filterType, final String filterText) {
        // The request is the same for every filter type; the server receives no filter values.
        Call<ProgramCategories> call = RecdApplication.getRestAPIService().getPrograms(school.school_id, appVersion, device, FEATURE_TAG);

        call.enqueue(new Callback<ProgramCategories>() {
            @Override
            public void onResponse(Call<ProgramCategories> call, Response<ProgramCategories> response) {
                // An error status has no body: handled as a failure.
                if (response.body() == null) {
                    hideProgressBar();
                    return;
                }
                // programCategoriesGlobal keeps the unfiltered response so the picker values come
                // from all programs, not from the current filter; until it arrives, the first
                // response stands in.
                if (programCategoriesGlobal == null || filterType == NO_FILTER_TYPE) {
                    programCategoriesGlobal = response.body();
                }
                showFilterBtns();
                ProgramCategories programCategories = response.body();

                // The three filters run in sequence, each on the output of the one before, so
                // type, semester and search all apply together. For example, type "Swim" then
                // semester "Fall" keeps only programs whose type contains "swim" and whose
                // semester contains "fall", ignoring case.
                if (filterType == FILTER_PROGRAMS_TYPES || filterType == FILTER_SEMESTERS
                        || filterType == FILTER_SEARCH) {
                    programCategories.categories = filterByProgramType(programCategories, mProgramTypeFilter);
                    programCategories.categories = filterBySemester(programCategories, mSemesterFilter);
                    programCategories.categories = filterBySearchTerm(programCategories, mSearchFilter);
                } else if(filterType == LAUNCH_FILTERING) {
                    programCategories.categories = filterByProgramTypeAtLaunch(programCategories, filterText);
                }
                // An unfiltered load stops here and leaves the list untouched.
                if (filterType != NO_FILTER_TYPE) {
                    loadUiData(programCategories);
                    hideProgressBar();

                    //Expand list
                    boolean launchFilterMatched = false;
                    // Only each category's first program is checked. All groups are expanded only
                    // when some category's first program has a type exactly equal to filterText,
                    // case-sensitive. For a search, filterText is the query, so typing an exact
                    // type name expands every group.
                    for (int i = 0; i < programCategories.categories.size(); i++) {
                        if (programCategories.categories.get(i).programs.size() != 0) {
                            if (programCategories.categories.get(i).programs.get(0).programTypeName.equals(filterText)) {
                                launchFilterMatched = true;
                                break;
                            }
                        }
                    }
                    if (launchFilterMatched) {
                        for (int i = 0; i<programListAdapter.getGroupCount(); i++) {
                            programsListView.expandGroup(i);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ProgramCategories> call, Throwable t) {
                // A failure only ends the progress indicator; the list keeps what it already
                // showed.
                t.printStackTrace();
                hideProgressBar();
            }
        });
    }

    /**
     * Keeps programs whose type equals filteredText ignoring case, skipping programs with no type,
     * and drops categories left empty; kept categories have their program list replaced in place.
     * When nothing matches, the unfiltered categories are returned and the type button label is
     * left unchanged.
     */
    private List<ProgramCategory> filterByProgramTypeAtLaunch(ProgramCategories programCategories, String filteredText) {
        List<ProgramCategory> filtered = new ArrayList<>();

        for (ProgramCategory category : programCategories.categories) {
            ArrayList<Programs> programsOfCategory = new ArrayList<>();
            for (Programs program : category.programs) {
                if (program.programTypeName != null) {
                    if (program.programTypeName.equalsIgnoreCase(filteredText))
                        programsOfCategory.add(program);
                }
            }

            if (programsOfCategory.size() > 0) {
                category.programs = programsOfCategory;
                filtered.add(category);
            }
        }

        if (filtered.size() > 0) {
            mProgramTypeBtn.setText("Program Type: " + filteredText);
        } else {
            return programCategories.categories;
        }

        return filtered;
    }

    /**
     * Builds a new adapter for each result, passing the current type and semester filters, and
     * wraps it in WrapperExpandableListAdapter before attaching it.
     */
    private void loadUiData(ProgramCategories programCategories) {
        if (programCategories != null && programCategories.categories != null) {
            programListAdapter = new ProgramListAdapter(
                    getActivity(),
                    R.layout.layout_header_name_item,
                    R.layout.layout_simple_name_item,
                    programCategories.categories,
                    mProgramTypeFilter,
                    mSemesterFilter
            );
            wrapperAdapter = new WrapperExpandableListAdapter(programListAdapter);
            programsListView.setAdapter(wrapperAdapter);
            programsListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    if (programsListView.isGroupExpanded(groupPosition)) {
                        programsListView.collapseGroup(groupPosition);
                    } else {
                        programsListView.expandGroup(groupPosition, true);
                    }
                    // Returning true consumes the click, so the list's own toggle does not also
                    // run; passing true to expandGroup animates the expansion.
                    return true;
                }
            });


        }
    }

    /**
     * With "All", the input list itself is returned. Otherwise a program stays when its type
     * contains the input ignoring case, so "swim" keeps "Youth Swim". Categories with no matches
     * are dropped, and matching categories have their program lists replaced in place.
     */
    private List<ProgramCategory> filterByProgramType(ProgramCategories programCategories, String input) {
        List<ProgramCategory> filtered = new ArrayList<>();

        if ("All".equals(input)) {
            filtered = programCategories.categories;
        } else {
            for (ProgramCategory category : programCategories.categories) {
                ArrayList<Programs> programsOfCategory = new ArrayList<>();
                for (Programs program : category.programs) {
                    if (program.programTypeName.toLowerCase().contains(input.toLowerCase()))
                        programsOfCategory.add(program);
                }

                if (programsOfCategory.size() > 0) {
                    category.programs = programsOfCategory;
                    filtered.add(category);
                }
            }
        }
        return filtered;
    }

    /**
     * Same scheme as filterByProgramType, matched against semesterName instead of the program
     * type.
     */
    private List<ProgramCategory> filterBySemester(ProgramCategories programCategories, String input) {
        List<ProgramCategory> filtered = new ArrayList<>();

        if ("All".equals(input)) {
            filtered = programCategories.categories;
        } else {
            for (ProgramCategory category : programCategories.categories) {
                ArrayList<Programs> programsOfCategory = new ArrayList<>();
                for (Programs program : category.programs) {
                    if (program.semesterName.toLowerCase().contains(input.toLowerCase()))
                        programsOfCategory.add(program);
                }

                if (programsOfCategory.size() > 0) {
                    category.programs = programsOfCategory;
                    filtered.add(category);
                }
            }
        }
        return filtered;
    }

    /**
     * An empty query returns the list as it is. Otherwise a program stays when its description or
     * its name contains the query, ignoring case, and categories with no matches are dropped.
     */
    private List<ProgramCategory> filterBySearchTerm(ProgramCategories programCategories, String input) {
        List<ProgramCategory> searchResults = new ArrayList<>();

        if (!"".equals(input)) {
            for (ProgramCategory category : programCategories.categories) {
                ArrayList<Programs> programsOfCategory = new ArrayList<>();
                for (Programs program : category.programs) {
                    if (program.description.toLowerCase().contains(input.toLowerCase())
                            || program.program.toLowerCase().contains(input.toLowerCase()))
                        programsOfCategory.add(program);
                }

                if (programsOfCategory.size() > 0) {
                    category.programs = programsOfCategory;
                    searchResults.add(category);
                }
            }
        } else {
            searchResults = programCategories.categories;
        }

        return searchResults;
    }

    @Override
    protected String getScreenTitle() {
        return pageTitle;
    }

    private void showFilterBtns() {
        ArrayList<String> filterData = getFilterData(FILTER_PROGRAMS_TYPES, programCategoriesGlobal);
        ArrayList<String> filterSemesters = getFilterData(FILTER_SEMESTERS, programCategoriesGlobal);

        // Each list starts with "All", so a size above 2 means at least two distinct values to
        // pick from; for example, types Swim and Dance give [All, Swim, Dance], size 3. This
        // method only ever makes the buttons visible and never hides them.
        if (filterData.size() > 2) {
            mProgramTypeBtn.setVisibility(View.VISIBLE);
        }
        if (filterSemesters.size() > 2) {
            mSemesterTypeBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Collects the distinct program type or semester names across all categories, with "All" added
     * first. The HashSet removes duplicates but gives no fixed order, which is why callers sort
     * the result. Any other type value yields just ["All"].
     */
    private static ArrayList<String> getFilterData(int type, ProgramCategories categories) {
        Guard.AssertIsNotNull(categories);
        Set<String> infoSet = new HashSet<>();
        ArrayList<String> infoList = new ArrayList<>();

        for (int i=0; i<categories.categories.size(); i++) {
            switch(type) {
                case FILTER_PROGRAMS_TYPES:
                    List<Programs> infoProgramTypesLists = categories.categories.get(i).programs;
                    for (int j=0; j<infoProgramTypesLists.size(); j++) {
                        infoSet.add(infoProgramTypesLists.get(j).programTypeName);
                    }
                    break;
                case FILTER_SEMESTERS:
                    List<Programs> infoSemesterTypesLists = categories.categories.get(i).programs;
                    for (int j=0; j<infoSemesterTypesLists.size(); j++) {
                        infoSet.add(infoSemesterTypesLists.get(j).semesterName);
                    }
                    break;
            }
        }
        infoList.add("All");
        infoList.addAll(infoSet);

        return infoList;
    }

    // FilterDialogFragment
    private void openFilterDialog(int filterID, ArrayList<String> categories) {
        // A dialog shown earlier under the "dialog" tag is removed in the same transaction, so
        // only one filter dialog exists at a time. addToBackStack lets the back button pop this
        // transaction.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // The dialog's result goes to the fragment found in fragment_container, with
        // FILTER_PROGRAMS_CODE as the request code.
        Fragment dialogContainer = getFragmentManager().findFragmentById(R.id.fragment_container);
        FilterPrograms filterDialog = FilterPrograms.newInstance(categories, filterID);

        // sets the target fragment for use later when sending results
        filterDialog.setTargetFragment(dialogContainer, FILTER_PROGRAMS_CODE);
        filterDialog.show(ft, "dialog");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String  filterString = "All";
        int filterType = FILTER_TYPE_ERROR;

        // Any request code other than FILTER_PROGRAMS_CODE, or any result other than RESULT_OK,
        // leaves filterType at FILTER_TYPE_ERROR, which throws below.
        if (requestCode == FILTER_PROGRAMS_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                filterString = bundle.getString("filterString","All");
                filterType = bundle.getInt("filterType", FILTER_TYPE_ERROR);
            }
        }

        if (filterType == FILTER_TYPE_ERROR) {
            throw new IllegalFormatFlagsException("Filter type error.");
        }

        // Only type and semester results are handled. The button label and the stored filter are
        // updated before the reload, so the reload applies the new value together with the other
        // filters.
        switch (filterType) {
            case FILTER_PROGRAMS_TYPES:
                mProgramTypeBtn.setText("Program Type: " + filterString);
                mProgramTypeFilter = filterString;
                loadProgramsData(filterType, filterString);
                break;
            case FILTER_SEMESTERS:
                mSemesterTypeBtn.setText("Semester: " + filterString);
                mSemesterFilter = filterString;
                loadProgramsData(filterType, filterString);
                break;
        }
    }


    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // programListAdapter is the one built by the latest loadUiData, so the positions refer to
        // the list as it is currently filtered.
        Programs program = (Programs) programListAdapter.getChild(groupPosition, childPosition);
        Log.d(TAG, "Selected item from program is " + program.id);

        ProgramsDetailsFragment detailsFragment = new ProgramsDetailsFragment();
        Bundle args = new Bundle();
        // ProgramsDetailsFragment reads the program back from this key in onCreateView.
        args.putParcelable("EXTRA_PROGRAM", program);
        detailsFragment.setArguments(args);
        FragmentToolbox.startFragment(getActivity(), R.id.fragment_container, detailsFragment, ProgramsDetailsFragment.TAG);
        return true;
    }
}
