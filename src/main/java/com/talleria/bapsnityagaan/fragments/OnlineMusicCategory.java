/*
 * Walks a tree of audio categories one level per screen. The list for a screen either comes from
 * the activity through getCategoryList or is fetched with ParseManager.getCategory for the current
 * parent id. When the arguments ask for it, a fixed "Nitya Gaan" or "Niyam Reminder" entry is put
 * first. A click records the item with the activity as the parent. The click then either opens the
 * local Nitya Gaan or reminder screen, or probes in the background for child categories and then
 * months. Whichever of these is found is handed to the activity before it opens the next screen: a
 * child-category screen, a month list or a music list. In every lookup the inverse of the network
 * state is passed to ParseManager.
 */
package com.talleria.bapsnityagaan.fragments;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talleria.bapsnityagaan.MainActivity;
import com.talleria.bapsnityagaan.R;
import com.talleria.bapsnityagaan.adpter.OnlineMusicCategoryAdapter;
import com.talleria.bapsnityagaan.global.Global;
import com.talleria.bapsnityagaan.objects.AudioCategory;
import com.talleria.bapsnityagaan.objects.MonthMaster;
import com.talleria.bapsnityagaan.parse.ParseManager;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to list online music category of user
 * @see Fragment
 */
public class OnlineMusicCategory extends Fragment {

    /**
     * These constants serve both as argument keys and as the names of the fixed entries and
     * titles.
     */
    public static final String CATEGORY_NITYA_GAAN = "Nitya Gaan";
    public static final String CATEGORY_NIYAM_REMINDER = "Niyam Reminder";
    public static final String TAG = OnlineMusicCategory.class.getSimpleName();

    private ListView listMusicCategory;
    private RelativeLayout relativeLoading;
    private TextView textUpdate;

    private OnlineMusicCategoryAdapter musicCategoryAdapter;
    private List<AudioCategory> audioCategoryList = new ArrayList<AudioCategory>();
    private List<AudioCategory> subAudioCategoryList = new ArrayList<AudioCategory>();
    private List<MonthMaster> monthMasterList;

    /**
     * parentCategory stays null unless the activity reports a parent category, and it is passed
     * unchanged to every getCategory call.
     */
    private String parentCategory = null,parentCategoryName;
    private boolean isFromNityaNiyams = false;
    public static final String NITYA_NIYAM = "Nitya Niyams";
    private boolean isFromAudio = false;
    /**
     * Both flags are set by the background probe, read in onPostExecute and reset after each
     * navigation attempt.
     */
    private boolean isOpenChildCategory = false;
    private boolean isOpenMonthList = false;

    /**
     * Method to load fragment
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return ListView of Online music category
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_music_category, container, false);
        listMusicCategory = (ListView) mView.findViewById(R.id.list_music_category);
        relativeLoading = (RelativeLayout) mView.findViewById(R.id.relativeLoading);
        textUpdate = (TextView) mView.findViewById(R.id.textUpdate);
        listMusicCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openMusicSubCategoryForSelectedItem(position);
            }
        });

        getParent().setTitle("Audio");
        //check if user has clicked on my Niyam(Niyam Reminder)
        Bundle bundle = getArguments();
        // A new list is started before the optional fixed entry is added, so a recreated view does
        // not keep earlier entries and the list the activity keeps is not emptied.
        audioCategoryList = new ArrayList<AudioCategory>();
        if (bundle != null) {
            // Both keys are read. If both are true, the audio branch wins and only the Nitya Gaan
            // entry is added.
            isFromNityaNiyams = bundle.getBoolean(CATEGORY_NIYAM_REMINDER, false);
            isFromAudio = bundle.getBoolean(CATEGORY_NITYA_GAAN,false);
            if (isFromAudio) {

                AudioCategory fixedCategory = new AudioCategory();
                fixedCategory.setCategoryName(CATEGORY_NITYA_GAAN);
                audioCategoryList.add(fixedCategory);
                getParent().setTitle(CATEGORY_NITYA_GAAN);
            } else {
                if (isFromNityaNiyams) {
                    AudioCategory fixedCategory = new AudioCategory();
                    fixedCategory.setCategoryName(CATEGORY_NIYAM_REMINDER);
                    audioCategoryList.add(fixedCategory);
                    getParent().setTitle(NITYA_NIYAM);
                }
            }
        }

        //condition to find child categories of selected category
        AudioCategory audioCategory = getParent().getParentCategoryId();
        // setTitle is called up to three times in onCreateView, and the last call wins, so a
        // parent category's name replaces the fixed titles.
        if(audioCategory!=null){
            parentCategory = audioCategory.getObjectId();
            parentCategoryName = audioCategory.getCategoryName();
            getParent().setTitle(parentCategoryName);
        }

        //reuse a category list kept by the activity, otherwise load it
        if (isFromAudio || isFromNityaNiyams) {
            // Screens with a fixed entry always fetch, appending after that entry.
            getOnlineMusicCategory();
        } else {
            // The activity's list object is used directly rather than copied.
            audioCategoryList = getParent().getCategoryList();
            if (audioCategoryList != null) {
                updateCategoryView();
            } else {
                if (audioCategoryList == null)
                    audioCategoryList = new ArrayList<>();
                // When the activity holds no list, an empty one is started so that the fetch has
                // somewhere to append.
                getOnlineMusicCategory();
            }
        }
        return mView;
    }

    /**
     * Method to check and open sub category of the selected item
     * @param position
     */
    private void  openMusicSubCategoryForSelectedItem(int position){
        //store parent category id before navigating to next category
        getParent().addParentCategoryId(audioCategoryList.get(position));
        // Only position 0 can hold a fixed entry, because that entry is added before any fetched
        // ones. It is recognised by name, so a fetched category with the same name at position 0
        // would take the same route.
        if(position==0){
            if(audioCategoryList.get(position).getCategoryName().equals(CATEGORY_NITYA_GAAN)){
                // The activity's category list is cleared before opening the fixed screens, so a
                // later category screen fetches its list again rather than reusing this one.
                getParent().setCategoryList(null);
                getParent().openNityaGaanListFragment(false);
                return;
            }else {
                if (audioCategoryList.get(position).getCategoryName().equals(CATEGORY_NIYAM_REMINDER)) {
                    getParent().setCategoryList(null);
                    getParent().openNiyamReminderFragment(false);
                    return;
                }
            }
        }
        //check category type
        checkChildCategoryOrMonthAvailable(audioCategoryList.get(position).getObjectId());
    }

    /**
     * Method to check if sub category or month available for selected category
     * @param parentCategory
     */
    void checkChildCategoryOrMonthAvailable(final String parentCategory){
        new AsyncTask<Void,Void,Void>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The list is hidden while the probe runs. Only the overlay is hidden afterwards,
                // so the list stays hidden if no navigation follows.
                listMusicCategory.setVisibility(View.GONE);
                relativeLoading.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The flags are reset before each probe so that a previous result cannot steer
                    // this one.
                    isOpenMonthList = false;
                    isOpenChildCategory = false;
                    boolean isNetworkAvailable = Global.isNetworkConnected(getActivity());
                    subAudioCategoryList = new ParseManager().getCategory(parentCategory, isFromNityaNiyams, isFromAudio,!isNetworkAvailable);
                    // Child categories take precedence, and months are queried only when there are
                    // none. If anything in the try block throws, both flags stay false and
                    // onPostExecute opens the music list.
                    if(subAudioCategoryList.size()>0){
                        isOpenChildCategory = true;
                    }else {
                        monthMasterList = new ParseManager().getMonthCategory(parentCategory,!isNetworkAvailable);
                        if (monthMasterList != null && monthMasterList.size() > 0)
                            isOpenMonthList = true;
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                try {
                    relativeLoading.setVisibility(View.GONE);
                    if(isOpenChildCategory) {
                        // The child list is stored with the activity, and the new screen is opened
                        // with all three arguments false. A category screen opened without
                        // fixed-entry arguments reuses that stored list through getCategoryList
                        // instead of fetching.
                        getParent().setCategoryList(subAudioCategoryList);
                        getParent().setMonthMasterList(null);
                        getParent().setMonthId(null);
                        getParent().openAudioCategoryFragment(false,false,false);

                    } else {
                        if(isOpenMonthList){
                            getParent().setMonthMasterList(monthMasterList);
                            getParent().setCategoryList(null);
                            getParent().openAudioCategoryMonthFragment();
                        }
                        else {
                            getParent().setCategoryList(null);
                            getParent().setMonthId(null);
                            getParent().openMusicListFragment();
                        }
                    }
                    // The flags are cleared after navigating so that the next click starts from
                    // false.
                    isOpenChildCategory = false;
                    isOpenMonthList = false;
                }catch (Exception e){
                    // On failure the flags are cleared and only the overlay is hidden; no screen
                    // is opened.
                    isOpenChildCategory = false;
                    isOpenMonthList = false;
                    relativeLoading.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    /**
     * Method to get list of all categories
     */
    void getOnlineMusicCategory() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                relativeLoading.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    boolean isNetworkAvailable = Global.isNetworkConnected(getActivity());
                    // Results are appended, not assigned, so any fixed entry stays at position 0.
                    // For example, a Nitya Gaan screen with 5 fetched categories shows 6 rows,
                    // with the fixed entry first.
                    audioCategoryList.addAll(new ParseManager().getCategory(parentCategory, isFromNityaNiyams, isFromAudio,!isNetworkAvailable));
                    Log.e(TAG,"----Category Size --- "+audioCategoryList.size());
                } catch (ParseException e) {
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                try {
                    updateCategoryView();
                    relativeLoading.setVisibility(View.GONE);
                }catch (Exception e){
                    relativeLoading.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    /**
     * Method to update UI of category
     */
    private void updateCategoryView(){
        // When the list is null or empty, no adapter is set, so the ListView keeps whatever
        // adapter it had.
        if (audioCategoryList != null && audioCategoryList.size() > 0) {
            musicCategoryAdapter = new OnlineMusicCategoryAdapter(audioCategoryList, getActivity());
            listMusicCategory.setAdapter(musicCategoryAdapter);
        }
    }


    /**
     * Method to get MainActivity instance
     * @return
     */
    private MainActivity getParent(){
       return ((MainActivity)getActivity());
    }

    }
