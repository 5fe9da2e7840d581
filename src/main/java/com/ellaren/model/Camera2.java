/*
 * Camera record stored by ORMLite in the camera table through the Dao base class, and shown in
 * lists as a HolderItem with a small camera layout. Fields with @DatabaseField are saved; the
 * unannotated ones, such as loadingCamera, canConfigure, header, user, channels and
 * cameraNotification, live only in memory. populateFromBundle fills the identity, stream and
 * notification fields from a Bundle, building a PlateDetection with plate, position and motion
 * data, and returns a start offset. Cameras sort by title, ignoring case.
 */
package com.ellaren.model;

import android.os.Bundle;

import com.ellaren.core.view.Utils;
import com.ellaren.grupoft.R;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.utils.exceptions.SentryException;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.db.Dao;
import app.holder.item.HolderItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

@DatabaseTable(tableName = "camera")
public class Camera2 extends Dao<Camera2> implements HolderItem, Comparable<Camera2>, Serializable {
    private int currentAdapter = 0;
    /**
     * Primary key column _id. With generatedId the database assigns it, but allowGeneratedIdInsert
     * keeps a nonzero value set through setRemoteId (for example the bundle id) on insert. The
     * starting value 0 counts as unset.
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true, canBeNull = false, columnName = "_id")
    int remoteId = 0;
    /**
     * Stored apart from remoteId in its own server_id column; nothing in this class derives one
     * from the other.
     */
    @DatabaseField(columnName = "server_id")
    int serverId;
    /**
     * Filled from the bundle key login by populateFromBundle.
     */
    @DatabaseField(columnName = "deviceLogin")
    String deviceLogin;
    @DatabaseField(columnName = "devicePassword")
    String devicePassword;
    /**
     * compareTo reads this title, so it must be non-null on both cameras being compared.
     */
    @DatabaseField(columnName = "title")
    String title;
    @DatabaseField(columnName = "factory")
    String factory;
    @DatabaseField(columnName = "is_owner")
    public boolean isOwner;
    @DatabaseField(columnName = "stream_name")
    String streamName;
    @DatabaseField(columnName = "is_webrtc")
    boolean isWebrtc;
    @DatabaseField(columnName = "is_p2p")
    boolean isP2P;
    @DatabaseField(columnName = "isShared")
    boolean isShared;
    @DatabaseField(columnName = "latitude")
    String latitude;
    @DatabaseField(columnName = "longitude")
    String longitude;
    @DatabaseField(columnName = "webrtc_data")
    String webrtcData;
    @DatabaseField(columnName = "must_initialize")
    boolean mustInitialize;
    @DatabaseField(columnName = "lastShot")
    String lastShot;
    @DatabaseField(columnName = "stream_url")
    String streamUrl;
    @DatabaseField(columnName = "private")
    boolean isPrivate = false;
    @DatabaseField(columnName = "public_camera")
    boolean publicCamera;
    @DatabaseField(columnName = "allow_embed")
    public boolean allowEmbed;
    @DatabaseField(columnName = "sound")
    boolean sound;
    @DatabaseField(columnName = "popular")
    boolean popular = false;
    boolean showAsFilter = false;
    @DatabaseField(columnName = "premium")
    boolean premium = false;
    /**
     * Several columns use capitalized names (Plan, City, District, State, Country, StateId,
     * CityId) that differ from their field names, so queries must use the column name.
     */
    @DatabaseField(columnName = "Plan")
    String plan;
    @DatabaseField(columnName = "wifiPassword")
    String wifiPassword;
    @DatabaseField(columnName = "wifiSsid")
    String wifiSSid;
    @DatabaseField(columnName = "City")
    String city;
    @DatabaseField(columnName = "District")
    String district;
    @DatabaseField(columnName = "State")
    String state;
    @DatabaseField(columnName = "Country")
    String country;
    /**
     * The int ids default to 0 when never set.
     */
    @DatabaseField(columnName = "StateId")
    int stateId;
    @DatabaseField(columnName = "CityId")
    int cityId;
    @DatabaseField(columnName = "clean_title")
    String cleanTitle;
    @DatabaseField(columnName = "clean_city")
    String cleanCity;
    @DatabaseField(columnName = "clean_state")
    String cleanState;
    /**
     * The status column maps to the enabled field, not to a field named status.
     */
    @DatabaseField(columnName = "status")
    boolean enabled;
    @DatabaseField(columnName = "views")
    int views;
    @DatabaseField(columnName = "views_mobile")
    int viewsMobile;
    boolean loadingCamera;
    boolean isLive;
    boolean canConfigure;
    double distanceOfUser;
    String header;
    User user;
    @DatabaseField(columnName = "camera_type")
    int cameraType;
    /**
     * Starts as an empty string, so getTagDeviceLocation returns "" rather than null until a
     * setter replaces it.
     */
    String tagDeviceLocation = "";
    String channels;
    @DatabaseField(columnName = "hasTimeline")
    public boolean hasTimeline;
    @DatabaseField(columnName = "hasDownload")
    public boolean hasDownload;
    @DatabaseField(columnName = "hasGroup")
    public boolean hasGroup;
    /**
     * Starts as an empty PlateDetection, so getCameraNotification has an object to return before
     * populateFromBundle or the setter replaces it.
     */
    PlateDetection cameraNotification = new PlateDetection();

    /**
     * ORMLite calls this no-argument constructor when it builds a camera from a row; the class
     * itself is handed to the Dao base.
     */
    public Camera2() {
        super(Camera2.class);
    }

    public void setAllowEmbed(boolean allowEmbed) {
        this.allowEmbed = allowEmbed;
    }

    public void setCameraNotification(PlateDetection cameraNotification) {
        this.cameraNotification = cameraNotification;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    public void setChannels(String channels) {
        this.channels = channels;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDeviceLogin(String deviceLogin) {
        this.deviceLogin = deviceLogin;
    }

    public void setDevicePassword(String devicePassword) {
        this.devicePassword = devicePassword;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFactory(String factory) {
        this.factory = factory;
    }

    public void setHasDownload(boolean hasDownload) {
        this.hasDownload = hasDownload;
    }

    public void setHasGroup(boolean hasGroup) {
        this.hasGroup = hasGroup;
    }

    public void setHasTimeline(boolean hasTimeline) {
        this.hasTimeline = hasTimeline;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    /**
     * Field names keep their is prefix (isP2P, isWebrtc, isShared) while the setters drop it.
     */
    public void setP2P(boolean p2P) {
        isP2P = p2P;
    }

    public void setWebrtc(boolean webrtc) {
        isWebrtc = webrtc;
    }

    /**
     * Orders by title ignoring case, so "alpha" sorts before "Beta". Both titles must be non-null,
     * because compareToIgnoreCase is called on this title with the other title as its argument.
     */
    @Override
    public int compareTo(Camera2 another) {
        return this.title.compareToIgnoreCase(another.title);
    }

    public void setLastShot(String lastShot) {
        this.lastShot = lastShot;
    }

    /**
     * Copies identity, stream, login and notification data from a Bundle and returns the start
     * offset, or 0. The id key must hold an integer string: if it is missing or not numeric,
     * Integer.parseInt throws NumberFormatException before any field is set.
     */
    public long populateFromBundle(Bundle bundle) {
        // Only the key set is logged, not the values.
        BreadcrumbLogger.logOnly("Bundle de dados");
        BreadcrumbLogger.logOnly(bundle.keySet().toString());
        long startAt = 0;
        // The bundle id becomes the primary key value, which allowGeneratedIdInsert keeps on
        // insert.
        this.setRemoteId(Integer.parseInt(bundle.getString("id")));
        // Bundle.getString with a default returns "" for an absent key or a null value, so a
        // bundle without title leaves the title "" rather than null.
        this.setTitle(bundle.getString("title", ""));
        this.setStreamName(bundle.getString("streamName", ""));
        this.setPlan(bundle.getString("plan", ""));
        this.setStreamUrl(bundle.getString("streamUrl", ""));
        this.setDeviceLogin(bundle.getString("login", ""));
        this.setDevicePassword(bundle.getString("pass", ""));
        // A missing boolean key reads as false.
        this.setWebrtc(bundle.getBoolean("isWebRtc", false));
        this.setP2P(bundle.getBoolean("isP2P", false));
        this.setWebrtcData(bundle.getString("webrtcData", ""));
        // A new PlateDetection replaces any earlier notification rather than updating it.
        PlateDetection cameraNot = new PlateDetection();
        cameraNot.setType(bundle.getString("type", ""));
        cameraNot.setImageUrl(bundle.getString("imageUrl", ""));
        cameraNot.setPlatePosition(new PlateBox(bundle.getString("platePosition", "")));
        cameraNot.setCarPosition(new CarPosition(bundle.getString("carPosition", "")));
        cameraNot.setPlate(bundle.getString("plate", ""));
        cameraNot.setPlateDescription(bundle.getString("plateDescription", ""));
        // When the conversion gives null, the loop is skipped and the movement list stays empty.
        JSONArray jsonMovementArea = Utils.stringToJsonArray(bundle.getString("movementList", ""));
        List<MotionEvent2> motionEventList = new ArrayList<>();
        if (jsonMovementArea != null) {
            // A single try wraps the whole loop. If element 2 fails, elements 0 and 1 stay in the
            // list, the rest are dropped, and a warning is logged.
            try {
                for (int i = 0; i < jsonMovementArea.length(); i++) {
                    motionEventList.add(new MotionEvent2(jsonMovementArea.getJSONObject(i)));
                }
            } catch (Exception e) {
                BreadcrumbLogger.captureWarning("Erro umount movmentlist", e);
            }
        }
        // The list is set even when empty, so the notification never gets a null movement area
        // from here.
        cameraNot.setMovementArea(motionEventList);
        this.setCameraNotification(cameraNot);

        // bundle.get(...).toString() accepts a startAt of any type, such as a Long, Double or
        // String. An empty text value is skipped and leaves 0.
        if (bundle.containsKey("startAt") && !bundle.get("startAt").toString().isEmpty()) {
            String startAtStr = bundle.get("startAt").toString();
            try {
                // Cuts off any fractional part, so "1700.75" becomes "1700" and then 1700. This
                // truncates rather than rounds.
                if (startAtStr.contains(".")) {
                    startAtStr = startAtStr.split("\\.")[0];
                }
                // Text that still fails, such as "abc", is logged as a warning and leaves startAt
                // at 0.
                startAt = Long.parseLong(startAtStr);
            } catch (NumberFormatException exception) {
                BreadcrumbLogger.captureWarning("Error to casting startAt: " + startAtStr, new SentryException(exception));
            }
        }
        return startAt;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public PlateDetection getCameraNotification() {
        return cameraNotification;
    }

    public void setLoadingCamera(boolean loadingCamera) {
        this.loadingCamera = loadingCamera;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getCity() {
        return city;
    }

    public void setMustInitialize(boolean mustInitialize) {
        this.mustInitialize = mustInitialize;
    }

    public void setOwner(boolean owner) {
        isOwner = owner;
    }

    public String getDeviceLogin() {
        return deviceLogin;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public void setPopular(boolean popular) {
        this.popular = popular;
    }

    public String getDevicePassword() {
        return devicePassword;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public String getFactory() {
        // Whatever Utils.validateStringEmpty treats as empty is replaced by "" in the field
        // itself, so later reads and saves see "" too.
        if (Utils.validateStringEmpty(this.factory)) {
            this.factory = "";
        }
        return factory;
    }

    public void setPublicCamera(boolean publicCamera) {
        this.publicCamera = publicCamera;
    }

    public String getHeader() {
        return header;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public boolean isP2P() {
        return isP2P;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    /**
     * Ignores viewType and returns the small camera layout for every camera.
     */
    @Override
    public int getLayoutId(int viewType) {
        return R.layout.adapter_camera_small;
    }

    public boolean isWebrtc() {
        return isWebrtc;
    }

    /**
     * Shares the isShared column with isShared(); there is no separate storage for the shared
     * flag.
     */
    public void setShared(boolean shared) {
        isShared = shared;
    }

    public String getLastShot() {
        return lastShot;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    public boolean isSound() {
        return sound;
    }

    public void setCanConfigure(boolean canConfigure) {
        this.canConfigure = canConfigure;
    }

    public String getPlan() {
        return plan;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getRemoteId() {
        return remoteId;
    }

    public void setStateId(int stateId) {
        this.stateId = stateId;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getTagDeviceLocation() {
        return tagDeviceLocation;
    }

    public void setTagDeviceLocation(String tagDeviceLocation) {
        this.tagDeviceLocation = tagDeviceLocation;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getWebrtcData() {
        return webrtcData;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public String getWifiPassword() {
        return wifiPassword;
    }

    public void setViewsMobile(int viewsMobile) {
        this.viewsMobile = viewsMobile;
    }

    public String getWifiSsid() {
        return wifiSSid;
    }

    public void setWebrtcData(String webrtcData) {
        this.webrtcData = webrtcData;
    }

    public boolean isAllowEmbed() {
        return allowEmbed;
    }

    public void setWifiPassword(String wifiPassword) {
        this.wifiPassword = wifiPassword;
    }

    public boolean isHasDownload() {
        return hasDownload;
    }

    public void setWifiSsid(String wifiSSid) {
        this.wifiSSid = wifiSSid;
    }

    public boolean isHasGroup() {
        return hasGroup;
    }

    public boolean isHasTimeline() {
        return hasTimeline;
    }

    public boolean isLoadingCamera() {
        return loadingCamera;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public boolean isPublicCamera() {
        return publicCamera;
    }

    public boolean isShared() {
        return isShared;
    }
}
