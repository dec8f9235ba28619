package com.talleria.bapsnityagaan.parse;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.talleria.bapsnityagaan.objects.AudioCategory;
import com.talleria.bapsnityagaan.objects.GalleryData;
import com.talleria.bapsnityagaan.objects.GuideMessage;
import com.talleria.bapsnityagaan.objects.MonthMaster;
import com.talleria.bapsnityagaan.objects.NityaPrerna;
import com.talleria.bapsnityagaan.objects.NiyamReminder;
import com.talleria.bapsnityagaan.objects.OfflineAudio;
import com.talleria.bapsnityagaan.objects.OnlineAudio;
import com.talleria.bapsnityagaan.objects.OnlineMusicData;
import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * To manages all the query to local DataStore or Server DataStore
 */
public class ParseManager {

    /**
     * Get All GuideMessage
     *
     * @param fromLocal True if data need to fetch from local cache
     * @return guideLocalMessageList
     * @throws ParseException
     */
    public List<GuideMessage> getAllGuideMessage(boolean fromLocal) throws ParseException {
        ParseQuery<GuideMessage> query = ParseQuery.getQuery(GuideMessage.class);
        if (fromLocal) query.fromLocalDatastore();
        //Fetch only Active Messages
        query.whereEqualTo("IsActive", true);
        return query.find();
    }

    /**
     * Put all server data into local DataStore
     *
     * @param guideMessageList guideMessageList to pin in local cache
     * @throws ParseException
     */
    public void putAllLocalGuideMessage(List<GuideMessage> guideMessageList) throws ParseException {
        // Unpinning comes first so the fresh server objects pinned below are not removed again. A
        // failed unpin is only printed, so pinning still happens.
        try {
            // This lookup keeps the IsActive filter, so only locally pinned messages with IsActive
            // true are found and unpinned here.
            List<GuideMessage> guideLocalMessageList = getAllGuideMessage(true);
            ParseObject.unpinAll(guideLocalMessageList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Objects are pinned one at a time in the calling thread. The first failure throws out of
        // the method and leaves the rest unpinned.
        for (GuideMessage guideMessage : guideMessageList) {
            guideMessage.pin();
        }
    }

    /**
     * To sync GuideMessage from Server to local in background
     */
    public void syncGuideMessage() {
        // The server query blocks, so it runs in an AsyncTask off the main thread. Errors are
        // printed and the local cache stays as it was.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    List<GuideMessage> guideMessageList = getAllGuideMessage(false);  //Get all data stored in server
                    // A null result skips the local update, so the existing pinned messages are
                    // kept.
                    if (guideMessageList != null) {
                        putAllLocalGuideMessage(guideMessageList);
                    }
                } catch (ParseException parseE) {
                    parseE.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

        }.execute();
    }

    /**
     * Delete all videoData from local DataStore
     *
     * @throws ParseException
     */
    public void unpinAllOnlineVideoData() throws ParseException {
        try {
            // This reads every pinned OnlineMusicData with no filter, so the whole local video
            // cache is cleared.
            ParseQuery<OnlineMusicData> query = ParseQuery.getQuery(OnlineMusicData.class);
            query.fromLocalDatastore();
            List<OnlineMusicData> onlineMusicDataList = query.find();
            // Unpinned before returning, so the fresh page pinned next is not unpinned again.
            ParseObject.unpinAll(onlineMusicDataList);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get all online video data from the Server DataStore
     *
     * @param skip           index of starting point where need to fetch record. Will be zero for first request
     * @param limit          total record to  fetch with each iteration
     * @param isAppOffline   True if data need to fetch from local cache
     * @return onlineMusicDataList
     * @throws ParseException
     */
    public List<OnlineMusicData> getAllOnlineVideoData(int skip, int limit, boolean isAppOffline)
            throws ParseException {

        ParseQuery<OnlineMusicData> query = ParseQuery.getQuery(OnlineMusicData.class);
        // Paging relies on the caller moving skip forward by limit. For example, skip 0 and limit
        // 20 gives rows 0 to 19, and the next call uses skip 20.
        query.setSkip(skip).setLimit(limit);
        // Newest first, so each page continues where the previous page ended when createdAt values
        // do not change between calls.
        query.orderByDescending("createdAt");

        //If user is offline fetched data from local DataStore
        if (isAppOffline) query.fromLocalDatastore();

        List<OnlineMusicData> onlineMusicDataList = query.find();

        //Pinning server data records into local DataStore
        if (!isAppOffline) {

            //Deleting old records
            if (skip == 0) {
                unpinAllOnlineVideoData();
            }
            // Pinning runs in the background, so the list is returned before it is stored locally.
            ParseObject.pinAllInBackground(onlineMusicDataList);
        }

        return onlineMusicDataList;
    }

    /**
     * Fetch offlineAudioData from local cache
     *
     * @param objectId objectId based on which we need to search
     * @return offlineAudio
     * @throws ParseException
     */
    public OfflineAudio getOfflineAudioData(String objectId) throws ParseException {
        OfflineAudio offlineAudio = null;
        try {

            ParseQuery<OfflineAudio> query = ParseQuery.getQuery(OfflineAudio.class);
            query.whereEqualTo("AudioObjectId", objectId);
            query.fromLocalDatastore();
            // getFirst throws when nothing matches. The catch below turns that into a null return.
            offlineAudio = query.getFirst();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return offlineAudio;
    }

    /**
     * Setting offlineAudio value to true or false in local dataReference
     *
     * @param audioPath         audioPath based on which we need to search
     * @param isOfflineAvailable Flag whether Audio available offline
     * @throws ParseException
     */
    public void setOfflineAudioData(String audioPath, boolean isOfflineAvailable)
            throws ParseException {
        // This is declared outside the try so the catch block can still read it when the
        // OfflineAudio lookup fails.
        OnlineAudio onlineAudio = null;

        try {

            // This searches the local DataStore only. If no audio is pinned for this path,
            // getFirst throws, this stays null, and nothing is created below.
            onlineAudio = getOnlineMusicDataForURL(audioPath);

            if (onlineAudio != null) {

                //Fetching offlineAudio from local cache based on the audio objectId
                ParseQuery<OfflineAudio> query = ParseQuery.getQuery(OfflineAudio.class);
                query.whereEqualTo("AudioObjectId", onlineAudio.getObjectId());
                query.fromLocalDatastore();
                // getFirst throws when no OfflineAudio exists for this audio yet, and that moves
                // control to the catch block.
                OfflineAudio offlineAudio = query.getFirst();
                offlineAudio.setIsOffline(isOfflineAvailable);
                offlineAudio.pin();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            //If offlineAudio not available creating new Object and put into local cache
            if (onlineAudio != null) {
                OfflineAudio offlineAudio = new OfflineAudio();
                offlineAudio.setAudioObjectId(onlineAudio.getObjectId());
                offlineAudio.setAudioName(onlineAudio.getAudioName());
                offlineAudio.setAudioPath(onlineAudio.getAudioPath());
                offlineAudio.setIsOffline(isOfflineAvailable);
                // A failure here is not caught and leaves the method as a ParseException.
                offlineAudio.pin();
            }
        }
    }

    /**
     * Get onlineAudio based on supplied url
     *
     * @param url audioPath for which we need audioData
     * @return onlineAudio
     * @throws ParseException
     */
    public OnlineAudio getOnlineMusicDataForURL(String url) throws ParseException {
        ParseQuery<OnlineAudio> query = ParseQuery.getQuery(OnlineAudio.class);
        query.whereEqualTo("AudioPath", url);
        //Search only the local DataStore
        query.fromLocalDatastore();
        // getFirst throws a ParseException when no local object has this AudioPath. It does not
        // return null.
        return query.getFirst();
    }

    /**
     * Get onlineAudio based on supplied url from Server
     *
     * @param url audioPath for which we need audioData
     * @return onlineAudio
     * @throws ParseException
     */
    public OnlineAudio getOnlineMusicDataForURLFromServer(String url) throws ParseException {
        ParseQuery<OnlineAudio> query = ParseQuery.getQuery(OnlineAudio.class);
        query.whereEqualTo("AudioPath", url);
        // Same query as above but against the server. Only the first match is used if several
        // objects share the path.
        return query.getFirst();
    }


    /**
     * Delete all onlineAudio from local DataStore
     *
     * @param parentCategory parent Category Id for which onlineAudio object to be fetched
     * @param month          Month Object Id
     * @throws ParseException
     */
    public void unpinAllOnlineMusicData(String parentCategory, String month,
                                        final List<OnlineAudio> onlineAudioList) throws ParseException {
        try {
            ParseQuery<OnlineAudio> query = ParseQuery.getQuery(OnlineAudio.class);
            // createWithoutData only builds a pointer by id, with no fetch. That is enough for an
            // equality match on the AudioCategory field.
            AudioCategory audioCategory = (AudioCategory) ParseObject.createWithoutData("AudioCategory", parentCategory);

            query.whereEqualTo("AudioCategory", audioCategory);
            // With no month, every pinned audio of the category is cleared, whatever its month.
            if (!TextUtils.isEmpty(month)) {
                MonthMaster monthMaster = (MonthMaster) ParseObject.createWithoutData("MonthMaster", month);
                query.whereEqualTo("Month", monthMaster);
            }

            query.fromLocalDatastore();
            final List<OnlineAudio> localAudioList = query.find();
            //Deleting all onlineAudio objects before returning, so the fresh page pinned next is
            //not unpinned again
            ParseObject.unpinAll(localAudioList);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get All onlineAudio object which will be based on Category for which it belongs to
     *
     * @param parentCategory parent Category Id for which onlineAudio object to be fetched
     * @param month          Month Object Id for which onlineaudio to be filter out
     * @param skip           index of starting point where need to fetch record. Will be zero for first request
     * @param limit          total record to  fetch with each iteration
     * @param isAppOffline   True if data need to fetch from local cache
     * @return onlineAudioList
     * @throws ParseException
     */
    public List<OnlineAudio> getAllOnlineMusicData(String parentCategory, String month, int skip, int limit, boolean isAppOffline)
            throws ParseException {

        ParseQuery<OnlineAudio> query = ParseQuery.getQuery(OnlineAudio.class);
        // The filter matches the AudioCategory pointer by objectId, so only audio directly under
        // this category is returned.
        AudioCategory audioCategory = (AudioCategory) ParseObject.createWithoutData("AudioCategory", parentCategory);
        query.whereEqualTo("AudioCategory", audioCategory);

        //If Month is not null filter out the OnlineAudio based on Month
        if (!TextUtils.isEmpty(month)) {
            MonthMaster monthMaster = (MonthMaster) ParseObject.createWithoutData("MonthMaster", month);
            query.whereEqualTo("Month", monthMaster);
        }
        query.setSkip(skip).setLimit(limit);
        query.orderByAscending("Name");

        //Fetch from local DataStore if no internet connection available
        if (isAppOffline) {
            query.fromLocalDatastore();
        }
        List<OnlineAudio> onlineAudioList = query.find();

        //Store latest object into local Datastore if connected to Internet
        if (!isAppOffline) {
            // The category and month cache is cleared only when the first page is loaded. Later
            // pages are appended.
            if (skip == 0) {
                unpinAllOnlineMusicData(parentCategory, month, onlineAudioList);
            }
            // Pinning runs in the background, so the list is returned before it is stored locally.
            ParseObject.pinAllInBackground(onlineAudioList);
        }
        return onlineAudioList;
    }

    /**
     * Get GalleryBasicData from Server
     *
     * @return galleryData
     * @throws ParseException
     */
    public GalleryData getGalleryBasicData() throws ParseException {
        ParseQuery<GalleryData> query = ParseQuery.getQuery(GalleryData.class);
        return query.getFirst();
    }


    /**
     * Get current maximum requestId stored in local Datastore, so that next new entry can use the subsequent id
     *
     * @return pendingIntentReqId Id of pendingIntent which will be first req id if DataStore is empty
     * @throws ParseException
     */
    public int getReqIdForNewReminder() throws ParseException {
        ParseQuery<NiyamReminder> niyamReminderParseQuery = ParseQuery.getQuery(NiyamReminder.class);
        niyamReminderParseQuery.fromLocalDatastore();
        // Sorting by AlarmId descending makes the first row the largest id in use.
        niyamReminderParseQuery.orderByDescending("AlarmId");
        niyamReminderParseQuery.setLimit(1);
        // find, unlike getFirst, gives an empty list for an empty DataStore.
        List<NiyamReminder> niyamReminders = niyamReminderParseQuery.find();
        NiyamReminder niyamReminder = niyamReminders.size() > 0 ? niyamReminders.get(0) : null;
        //Incrementing req id by 1 else return 1
        return niyamReminder != null ? (niyamReminder.getAlarmId() + 1) : 1;
    }

    /**
     * Delete NiyamReminder from local DataStore
     *
     * @param niyamReminder niyamReminder object to be unpinned
     * @throws ParseException
     */
    public void deleteNiyamReminder(NiyamReminder niyamReminder) throws ParseException {
        // This removes the reminder from the local store only. Any alarm using its AlarmId is left
        // as it is.
        niyamReminder.unpin();
    }

    /**
     * Edit already existing NiyamReminder
     *
     * @param editedNiyamReminder niyamReminder object to be edited
     */
    public void editNiyamReminder(NiyamReminder editedNiyamReminder) {
        editedNiyamReminder.pinInBackground();
    }

    /**
     * Add new NiyamReminder request
     *
     * @param alarmReqId    alarm request id for pending intent
     * @param selectedDate  StartDate select by user
     * @param hours         Hours selected
     * @param minutes       minutes will be selected
     * @param note          Single Line note user added
     * @param isRepeating   True if user is select repeating Niyam
     * @return newNiyamReminder
     */
    public NiyamReminder addNiyamReminder(int alarmReqId, Date selectedDate, int hours,
                                          int minutes, String note, boolean isRepeating) {
        NiyamReminder newNiyamReminder = new NiyamReminder();
        newNiyamReminder.setAlarmId(alarmReqId);
        newNiyamReminder.setStartDate(selectedDate);
        newNiyamReminder.setIsRepeating(isRepeating);
        newNiyamReminder.setNote(note);
        newNiyamReminder.setHour(hours);
        newNiyamReminder.setMinute(minutes);
        // Pinning runs in the background, so the reminder is returned before it is stored. A
        // getReqIdForNewReminder call right after may not see it yet.
        newNiyamReminder.pinInBackground();

        return newNiyamReminder;
    }

    /**
     * Get NiyamReminder from local Datastore, which will be used to provide edit  and deleting capability
     *
     * @param reqId requestId for which NiyamReminderObject need to fetch
     * @return niyamReminder
     * @throws ParseException
     */
    public NiyamReminder getNiyamReminder(int reqId) throws ParseException {
        ParseQuery<NiyamReminder> niyamReminderParseQuery = ParseQuery.getQuery(NiyamReminder.class);
        niyamReminderParseQuery.fromLocalDatastore();
        // AlarmId is treated as unique. Only the first match is returned, and getFirst throws when
        // there is none.
        niyamReminderParseQuery.whereEqualTo("AlarmId", reqId);

        return niyamReminderParseQuery.getFirst();
    }

    /**
     * GetAll NiyamReminder stored in local Datastore
     *
     * @return niyamReminder
     * @throws ParseException
     */
    public List<NiyamReminder> getAllNiyamReminders() throws ParseException {
        ParseQuery<NiyamReminder> niyamReminderParseQuery = ParseQuery.getQuery(NiyamReminder.class);
        niyamReminderParseQuery.fromLocalDatastore();

        return niyamReminderParseQuery.find();
    }

    /**
     * Getting all NityaPrernaData
     *
     * @return nityaPrernaList
     * @throws ParseException
     */
    public List<NityaPrerna> getAllNityaPrernaData() throws ParseException {
        ParseQuery<NityaPrerna> nityaPrernaQuery = ParseQuery.getQuery(NityaPrerna.class);
        // This query has no fromLocalDatastore call, so it always goes to the server and nothing
        // is pinned.
        nityaPrernaQuery.orderByAscending("Month,Name");

        return nityaPrernaQuery.find();
    }

    /**
     * Pin root Niyam Category from server
     *
     * @param audioCategory audioCategory to pin in local
     * @throws ParseException
     */
    public void unpinRootNiyamCategory(final AudioCategory audioCategory) throws ParseException {
        try {
            ParseQuery<AudioCategory> query = ParseQuery.getQuery(AudioCategory.class);
            query.whereEqualTo("CategoryName", "Niyam");
            query.fromLocalDatastore();
            AudioCategory unpinAudioCategory = query.getFirst();
            //Unpinning old object and pinning the new one on local DataStore
            unpinAudioCategory.unpinInBackground(new DeleteCallback() {
                @Override
                public void done(ParseException e) {
                    audioCategory.pinInBackground();
                }
            });

        } catch (ParseException e) {
            e.printStackTrace();
            // Nothing pinned yet: the new root is pinned at once.
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                audioCategory.pinInBackground();
            }
        }
    }

    /**
     * Get the RootNiyamCategory to display in the first page nitya Niyams
     *
     * @param isAppOffline True if data need to fetch from local cache
     * @return audioCategory root Niyam Category
     * @throws ParseException
     */
    public AudioCategory getRootNiyamCategory(boolean isAppOffline) throws ParseException {

        ParseQuery<AudioCategory> query = ParseQuery.getQuery(AudioCategory.class);
        query.whereEqualTo("CategoryName", "Niyam");

        //If DataStore is connected to local cache
        if (isAppOffline) {
            query.fromLocalDatastore();
        }

        AudioCategory audioCategory = query.getFirst();

        //Pinning AudioCategory into local cache
        if (!isAppOffline) {
            // The local copy is replaced only after a server read.
            unpinRootNiyamCategory(audioCategory);
        }
        return audioCategory;
    }

    /**
     * Delete root Category from local Datastore
     *
     * @param audioCategory audioCategory to be pinned in local DataStore
     * @throws ParseException
     */
    public void unpinRootCategory(final AudioCategory audioCategory) throws ParseException {
        try {
            ParseQuery<AudioCategory> query = ParseQuery.getQuery(AudioCategory.class);
            query.whereEqualTo("CategoryName", "Parent");
            query.fromLocalDatastore();
            AudioCategory unpinAudioCategory = query.getFirst();

            // The new root is pinned in the callback, so it is stored only after the old "Parent"
            // object has been unpinned.
            unpinAudioCategory.unpinInBackground(new DeleteCallback() {
                @Override
                public void done(ParseException e) {
                    audioCategory.pinInBackground();
                }
            });

        } catch (ParseException e) {
            e.printStackTrace();
            // Nothing pinned yet: the new root is pinned at once.
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                audioCategory.pinInBackground();
            }
        }
    }

    /**
     * Get the RootCategory sequence of AudioCategory with root node named "Parent"
     *
     * @param isAppOffline True if data need to fetch from local cache
     * @return audioCategory rootAudioCategory
     * @throws ParseException
     */
    public AudioCategory getRootCategory(boolean isAppOffline) throws ParseException {

        ParseQuery<AudioCategory> query = ParseQuery.getQuery(AudioCategory.class);
        query.whereEqualTo("CategoryName", "Parent");

        //Based on user-preferences fetch from local cache or from server
        if (isAppOffline) {
            query.fromLocalDatastore();
        }

        AudioCategory audioCategory = query.getFirst();

        //Pinning
        if (!isAppOffline) {
            unpinRootCategory(audioCategory);
        }
        return audioCategory;
    }

    /**
     * Delete all category from LocalDatastore
     *
     * @param parentAudioCategoryId Category Id for which parent child to be delete
     * @param audioCategoryList     List of audio which need to update
     * @throws ParseException
     */
    public void unpinCategory(String parentAudioCategoryId, final List<AudioCategory> audioCategoryList) throws ParseException {
        try {
            ParseQuery<AudioCategory> query = ParseQuery.getQuery(AudioCategory.class);
            AudioCategory parentCategory = (AudioCategory) ParseObject.createWithoutData("AudioCategory", parentAudioCategoryId);

            query.whereEqualTo("ParentCategory", parentCategory);
            query.fromLocalDatastore();
            List<AudioCategory> localCategoryList = query.find();

            //Un-pinning
            ParseObject.unpinAllInBackground(localCategoryList, new DeleteCallback() {
                @Override
                public void done(ParseException e) {
                    // The fresh child list is pinned after the old children are unpinned, so the
                    // two steps cannot overlap.
                    ParseObject.pinAllInBackground(audioCategoryList);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fetching available category based on supplied id
     *
     * @param parentAudioCategoryId parent category Id for which need fetch Audio Data
     * @param isFromNityaNiyams     True when user navigates from nitya Niyams option
     * @param isFromAudio           True when user navigates from other Audio options
     * @param isAppOffline          True if data need to fetch from local cache
     * @return audioCategoryList audioCategoryList of all audio Category of selected parent category, if parentId is null and user
     * is navigating from Audio options then use root node "Parent", from Nitya Niyams options use root node "Niyam"
     * @throws ParseException
     */
    public List<AudioCategory> getCategory(String parentAudioCategoryId, boolean isFromNityaNiyams, boolean isFromAudio, boolean isAppOffline) throws ParseException {
        //Null when user navigates from AudioCategory and parentPointer address is null
        if (parentAudioCategoryId == null || TextUtils.isEmpty(parentAudioCategoryId)) {
            AudioCategory audioCategory = null;
            //Getting Parent root node for categories
            if (isFromAudio) {
                audioCategory = getRootCategory(isAppOffline);
            } else if (isFromNityaNiyams) {
                audioCategory = getRootNiyamCategory(isAppOffline);
            }

            // The root's objectId becomes the parent used for the child query below.
            if (audioCategory != null) {
                parentAudioCategoryId = audioCategory.getObjectId();
            }
        }
        ParseQuery<AudioCategory> query = ParseQuery.getQuery(AudioCategory.class);
        AudioCategory parentCategory = (AudioCategory) ParseObject.createWithoutData("AudioCategory", parentAudioCategoryId);
        query.whereEqualTo("ParentCategory", parentCategory);
        query.orderByAscending("CategoryName");

        //Fetch from local cache if no internet connection
        if (isAppOffline) {
            query.fromLocalDatastore();
        }

        List<AudioCategory> audioCategoryList = query.find();

        //Pinning
        if (!isAppOffline) {
            // This runs after the server read only. It swaps the locally pinned children of this
            // parent for the list just fetched.
            unpinCategory(parentAudioCategoryId, audioCategoryList);
        }

        return audioCategoryList;
    }


    /**
     * Replace all onlineAudio of a category in LocalDatastore
     *
     * @param categoryId        Category Id for which audio data need to delete from local cache
     * @param onlineAudioList   List of audio which need to update
     * @throws ParseException
     */
    public void unpinMonthCategory(String categoryId, final List<OnlineAudio> onlineAudioList) throws ParseException {
        try {
            ParseQuery<OnlineAudio> query = ParseQuery.getQuery(OnlineAudio.class);
            AudioCategory audioCategory = (AudioCategory) ParseObject.createWithoutData("AudioCategory", categoryId);

            // Every pinned audio of the category is cleared, across all months, before the fresh
            // list is pinned.
            query.whereEqualTo("AudioCategory", audioCategory);
            query.fromLocalDatastore();
            List<OnlineAudio> localAudioList = query.find();
            ParseObject.unpinAllInBackground(localAudioList, new DeleteCallback() {
                @Override
                public void done(ParseException e) {
                    ParseObject.pinAllInBackground(onlineAudioList);
                }
            });
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get Month based on selected category
     *
     * @param categoryId      categoryId for which month to be fetched
     * @param isAppOffline    True if data need to fetch from local cache
     * @return List of Month for selected category
     * @throws ParseException
     */
    public List<MonthMaster> getMonthCategory(String categoryId, boolean isAppOffline) throws ParseException {
        HashMap<String, MonthMaster> allMonthForSelectedCategory = new HashMap<>();

        // A null or blank id skips the query and returns an empty list.
        if (categoryId != null && !TextUtils.isEmpty(categoryId.trim())) {
            ParseQuery<OnlineAudio> query = ParseQuery.getQuery(OnlineAudio.class);

            AudioCategory audioCategory = (AudioCategory) ParseObject.createWithoutData("AudioCategory", categoryId);
            query.whereEqualTo("AudioCategory", audioCategory);
            query.orderByAscending("Name");
            // include loads each Month object with its audio, so getMonth below needs no extra
            // fetch.
            query.include("Month");

            //Fetch from local cache when offline is true
            if (isAppOffline) {
                query.fromLocalDatastore();
            }
            List<OnlineAudio> allOnlineAudio = query.find();

            //Pinning
            if (!isAppOffline) {
                // This runs after the server read only. It replaces all locally pinned audio of
                // this category.
                unpinMonthCategory(categoryId, allOnlineAudio);
            }

            for (OnlineAudio onlineAudio : allOnlineAudio) {
                if (onlineAudio.getMonth() != null) {
                    // Keying by Month objectId keeps one entry per month when several audio share
                    // it.
                    allMonthForSelectedCategory.put(onlineAudio.getMonth().getObjectId(), onlineAudio.getMonth());
                }
            }
        }
        // The result follows HashMap order, not the Name order of the query.
        return new ArrayList<>(allMonthForSelectedCategory.values());
    }

    /**
     * Get the onlineAudio of a category, optionally filtered by month
     *
     * @param categoryId categoryID based on which onlineAudio need to filter
     * @param monthId    Month object ID based on which onlineAudio need to filter
     * @return Audio linked with that monthid
     * @throws ParseException
     */
    public List<OnlineAudio> getAllOnlineAudio(String categoryId, String monthId) throws ParseException {
        ParseQuery<OnlineAudio> query = ParseQuery.getQuery(OnlineAudio.class);
        AudioCategory audioCategory = (AudioCategory) ParseObject.createWithoutData("AudioCategory", categoryId);

        query.whereEqualTo("AudioCategory", audioCategory);
        // The month filter is added only for a non-blank id. Otherwise every month is returned.
        if (monthId != null && !TextUtils.isEmpty(monthId.trim())) {
            MonthMaster month = (MonthMaster) ParseObject.createWithoutData("MonthMaster", monthId);
            query.whereEqualTo("Month", month);
        }
        query.orderByAscending("Name");

        // This query has no fromLocalDatastore call, so it always reads from the server and pins
        // nothing.
        return query.find();
    }
}
