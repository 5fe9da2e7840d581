/*
 * Turns server JSON into camera, dashboard, whitelabel and chat-topic models, and stores some of
 * them locally. parseCameras and parseDashboard both build Camera2 objects, delete stored cameras
 * by brand factory through applyFactoryFilter, then save what they parsed with CameraDao.
 * parseCameras asks that delete for EQUALS and parseDashboard for NOTEQUALS. parseDomainSettings
 * merges fields into the stored Whitelabel, using the static flag that readSignupField sets. Most
 * parsers catch any exception, log it with BreadcrumbLogger and return partial or null results,
 * but parseDashboardSections lets exceptions reach its caller.
 */
package com.ellaren.util;

import android.app.Activity;
import android.content.Context;

import com.ellaren.auth.CameraBrand;
import com.ellaren.database.CameraDao;
import com.ellaren.database.UserDao;
import com.ellaren.database.WhitelabelDao;
import com.ellaren.model.Camera2;
import com.ellaren.model.CameraGroup;
import com.ellaren.model.ChatGroup;
import com.ellaren.model.ListItemLabel;
import com.ellaren.model.ListItemName;
import com.ellaren.model.ListSorter;
import com.ellaren.model.NamedItem;
import com.ellaren.model.User;
import com.ellaren.model.Whitelabel;
import com.ellaren.utils.exceptions.SentryException;
import com.fasterxml.jackson.databind.JsonNode;

import app.db.Dao.Comparison;
import app.device.cloud.DeviceInfoParser;

import java.util.ArrayList;
import java.util.HashSet;

public class CameraParser {

    /**
     * readSignupField sets this to true whenever a signup field is present, and
     * parseDomainSettings copies it into the whitelabel's exists flag. Being static, it is shared
     * by all calls.
     */
    static boolean signupFieldsPresent;
    
    /**
     * Parses the user's device cameras into a set, marks each as P2P, deletes stored cameras by
     * brand factory, then saves the new set. The keys id, title, stream_name, p2p_login, p2p_pass,
     * Plan.slug and UserId are read unchecked, so a missing one throws. The catch then returns
     * only the cameras parsed before that entry, and neither the delete nor the save runs.
     */
    public static HashSet<Camera2> parseCameras(Context context, JsonNode result){
        HashSet<Camera2> list = new HashSet<>();
        try {
            // The local user is read once per call. owner is true only when that user exists and
            // its id equals the camera's UserId.
            User user = UserDao.getUser(context);
            for (JsonNode camera : result) {
                int id = camera.get("id").asInt();
                String title = camera.get("title").asText();
                String streamName = camera.get("stream_name").asText();
                String deviceLogin = camera.get("p2p_login").asText();
                String devicePassword = camera.get("p2p_pass").asText();
                String plan = camera.get("Plan").get("slug").asText();
                int userId = camera.get("UserId").asInt();
                boolean owner = user != null && user.getId() == userId;
                String lastShot = "";
                String factory;

                if (camera.has("lastShot") && camera.get("lastShot") != null) {
                    lastShot = camera.get("lastShot").asText();
                }

                Camera2 c = new Camera2();
                c.setRemoteId(id);
                c.setTitle(title);
                c.setStreamName(streamName);
                c.setDevicePassword(devicePassword);
                c.setDeviceLogin(deviceLogin);
                c.setP2P(true);
                c.setPlan(plan);
                c.setOwner(owner);

                // A stream name that DeviceInfoParser recognises forces INTELBRAS. Otherwise the
                // JSON "factory" text is used, and ZOWEE is the fallback when that key is absent.
                if (DeviceInfoParser.parse(c.getStreamName()) != null) {
                    factory = CameraBrand.INTELBRAS.toString();
                } else {
                    if (camera.has("factory")) {
                        factory = camera.get("factory").asText();
                    } else {
                        factory = CameraBrand.ZOWEE.toString();
                    }
                }
                
                c.setFactory(factory);
                // No location is parsed for these cameras, so the city id is set to -1 and the
                // city name to empty.
                c.setCityId(-1);
                c.setCity("");

                c.setLastShot(lastShot);
                list.add(c);

            }
            // The delete runs after the loop and before the save. With an empty result the delete
            // still happens, but nothing is added.
            applyFactoryFilter(context, true);
            if (!list.isEmpty()) {
                CameraDao.addCameras(context, new ArrayList<>(list));
            }
        } catch (Exception e) {
            BreadcrumbLogger.logException(e);
        }
        
        return list;
    }

    /**
     * Calls CameraDao.deleteCameras with the "factory" column paired once with each brand's
     * toString value and a single comparison: EQUALS when equals is true, NOTEQUALS otherwise.
     * CameraDao decides how the two conditions combine.
     */
    private static void applyFactoryFilter(Context context, boolean equals) {
        CameraDao.deleteCameras(context, new String[]{"factory", "factory"},
                                 new Object[]{CameraBrand.INTELBRAS.toString(), CameraBrand.ZOWEE.toString()},
                                 new Comparison[]{equals ? Comparison.EQUALS : Comparison.NOTEQUALS});
    }


    /**
     * Parses the public dashboard into cameras split by access, plus unique country labels, states
     * and cities, saves both camera sets and returns everything in a ListSorter. Any exception,
     * such as from a missing CameraConfig or a required key, is logged, and the method returns
     * null.
     */
    public static ListSorter parseDashboard(Context context, JsonNode result) {
        HashSet<Camera2> streamCameras;
        HashSet<Camera2> mobileCameras;
        try {
            streamCameras = new HashSet<>();
            mobileCameras = new HashSet<>();

            HashSet<ListItemLabel> listItemLabels = new HashSet<>();
            HashSet<NamedItem> stateList = new HashSet<>();
            HashSet<ListItemName> citiesList = new HashSet<>();
            for(JsonNode camera : result) {
                // Each entry needs the full District, City, State, Country nesting. Any gap skips
                // the camera, so it appears in no list and adds no label, state or city.
                if (!camera.has("District")) {
                    continue;
                }

                JsonNode district = camera.get("District");

                if (!district.has("City")) {
                    continue;
                }

                JsonNode city = district.get("City");
                if (!city.has("State"))  {
                    continue;
                }

                JsonNode state = city.get("State");
                if (!state.has("Country")) {
                    continue;
                }

                JsonNode country = state.get("Country");
                JsonNode popular = camera.get("popular");
                JsonNode serverInfo = camera.get("CameraConfig");
                // The server id is 0 when "Server" is absent and -1 when "Server" has no "id". For
                // example, {"Server":{}} gives -1 and {"Server":{"id":7}} gives 7.
                int defaultServerId = 0;
                int personalServerId = -1;

                if (camera.has("Server")) {
                    JsonNode channelsNode = camera.get("Server");
                    if (channelsNode.has("id")) {
                        defaultServerId = channelsNode.get("id").asInt();
                    } else {
                        defaultServerId = personalServerId;
                    }
                }

                String channels = "";

                // Each channel adds "id,name|". Channels 3/"Front" and 4/"Back" give
                // "3,Front|4,Back|", with a trailing separator. Without CameraChannel the string
                // stays empty.
                if (camera.has("CameraChannel")) {
                    JsonNode channelsNode = camera.get("CameraChannel");
                    for (JsonNode channel : channelsNode) {
                        channels += channel.get("id").asText() + "," + channel.get("name").asText() + "|";
                    }
                }

                // Optional flags default to false, and optional strings to empty, when their keys
                // are absent.
                boolean premium = camera.has("premium") ? camera.get("premium").asBoolean() : false;
                boolean isP2P = getBooleanField(camera, "is_p2p");
                boolean mustInitialize = getBooleanField(camera, "must_initialize");
                String streamUrl = camera.get("stream_url") != null ? camera.get("stream_url").asText() : "";
                String webrtcData = camera.get("webrtc_data") != null ? camera.get("webrtc_data").asText() : "";
                boolean isWebrtc = camera.get("is_webrtc") != null && camera.get("is_webrtc").asBoolean();
                // serverInfo comes from CameraConfig and is used without a null check, so an entry
                // without it throws and ends the whole parse through the catch.
                boolean allowEmbed = serverInfo.get("allow_embed") != null && serverInfo.get("allow_embed").asBoolean();

                boolean publicCamera = serverInfo.get("public").asBoolean();
                boolean owner;
                // A camera is owned when a user with its UserId is stored locally. With a null
                // context owner is false.
                if (camera.has("UserId") && context != null) {
                    User user = UserDao.getUserById(context, camera.get("UserId").asInt());
                    owner = user != null;
                } else {
                    owner = false;
                }

                // A camera is shared when it is neither owned nor public. For example, owner false
                // and public false give shared true, and a public camera is never shared.
                boolean isShared = !owner && !publicCamera;
                String deviceLogin = "";
                String factory = "";
                String devicePassword = "";

                // Device credentials are read only when the upper-cased factory contains ZOWEE or
                // INTELBRAS, and then p2p_login and p2p_pass must exist or the parse throws.
                // Otherwise login and password stay empty.
                if (camera.has("factory")) {
                    factory = camera.get("factory").asText();
                    if (factory.toUpperCase().contains("ZOWEE") || factory.toUpperCase().contains("INTELBRAS")) {
                        deviceLogin = camera.get("p2p_login").asText();
                        devicePassword = camera.get("p2p_pass").asText();
                    }
                }

                String lastShot = "";
                if (camera.has("lastShot") && camera.get("lastShot") != null) {
                    lastShot = camera.get("lastShot").asText();
                }

                Camera2 c = new Camera2();

                c.setRemoteId(camera.get("id").asInt());
                c.setTitle(camera.get("title").asText());
                c.setLatitude(camera.get("latitude").asText());
                c.setLongitude(camera.get("longitude").asText());
                c.setEnabled(camera.get("status").asBoolean());
                c.setStreamName(camera.get("stream_name").asText());
                c.setViews(camera.get("views").asInt());
                c.setViewsMobile(camera.get("views_mobile").asInt());
                c.setDistrict(district.get("name").asText());
                c.setCityId(city.get("id").asInt());
                c.setCity(city.get("name").asText());
                c.setStateId(state.get("id").asInt());
                c.setState(state.get("name").asText());
                c.setCountry(country.get("name").asText());
                c.setPlan(camera.get("Plan").get("slug").asText());
                c.setPopular(popular != null && popular.asBoolean());
                c.setUser(null);
                c.setSound(serverInfo.get("sound").asBoolean());
                c.setPublicCamera(publicCamera);
                c.setCameraType(serverInfo.get("camera_type").asInt());
                c.setServerId(defaultServerId);
                c.setChannels(channels);
                c.setPremium(premium);
                c.setP2P(isP2P);
                c.setMustInitialize(mustInitialize);
                c.setStreamUrl(streamUrl);
                c.setWebrtcData(webrtcData);
                c.setWebrtc(isWebrtc);
                c.setAllowEmbed(allowEmbed);
                c.setOwner(owner);
                c.setFactory(factory);
                c.setDeviceLogin(deviceLogin);
                c.setDevicePassword(devicePassword);
                c.setShared(isShared);
                c.setLastShot(lastShot);
                // This parser always sets group, download and timeline to false.
                c.setHasGroup(false);
                c.setHasDownload(false);
                c.setHasTimeline(false);

                // Owned or shared cameras go to mobileCameras and all others to streamCameras. The
                // ListSorter receives them in that order.
                if (owner || isShared) {
                    mobileCameras.add(c);
                } else {
                    streamCameras.add(c);
                }

                // These contains checks rely on the item classes' equals and hashCode, which also
                // decide HashSet membership.
                ListItemLabel itemLabel = new ListItemLabel(country.get("name").asText());
                if (!listItemLabels.contains(itemLabel)) {
                    listItemLabels.add(itemLabel);
                }

                ListItemName itemCity = new ListItemName(city.get("id").asInt(),
                        state.get("id").asInt(),
                        city.get("name").asText());
                if (!citiesList.contains(itemCity)) {
                    citiesList.add(itemCity);
                }

                NamedItem itemState = new NamedItem(state.get("id").asInt(), state.get("name").asText());
                if (!stateList.contains(itemState)) {
                    stateList.add(itemState);
                }
            }

            // The NOTEQUALS delete and both saves run only when every entry was parsed without
            // throwing.
            applyFactoryFilter(context, false);
            CameraDao.addCameras(context, new ArrayList<>(streamCameras));
            CameraDao.addCameras(context, new ArrayList<>(mobileCameras));

            return new ListSorter(mobileCameras, streamCameras, listItemLabels, stateList, citiesList);
        } catch (Exception e) {
            BreadcrumbLogger.logException(e);
        }

        return null;
    }

    /**
     * Builds dashboard categories from an array whose entries each hold title, type and a
     * CameraDashboard array. resultObject must be a JsonNode or the cast throws. There is no
     * catch, so a missing required key throws to the caller.
     */
    public static ArrayList<CameraGroup> parseDashboardSections(Object resultObject, Activity activity) {
        JsonNode result = (JsonNode) resultObject;
        ArrayList<CameraGroup> categories = new ArrayList<>();

        for (JsonNode category : result) {
            CameraGroup ct = new CameraGroup();
            ct.setTitle(category.get("title").asText());
            ct.setType(category.get("type").asInt());
            ArrayList<Camera2> cl = new ArrayList<>();

            for (JsonNode dashboardCamera : category.get("CameraDashboard")) {

                // Cameras whose upper-cased factory contains either brand's toString are left out
                // of the category.
                if (dashboardCamera.has("factory")){
                    String factory = dashboardCamera.get("factory").asText().toUpperCase();
                    if (factory.contains(CameraBrand.ZOWEE.toString()) || factory.contains(CameraBrand.INTELBRAS.toString())){
                        continue;
                    }
                }

                Camera2 camera = new Camera2();
                boolean owner = false;
                int serverId = -1;
                String plan = "";

                // The ownership lookup needs a non-null activity as its Context. Without one,
                // owner stays false.
                if (activity != null && dashboardCamera.has("UserId")) {
                    User user = UserDao.getUserById(activity, dashboardCamera.get("UserId").asInt());
                    owner = user != null;
                }

                if (dashboardCamera.has("Server")) {
                    JsonNode channelsNode = dashboardCamera.get("Server");
                    if (channelsNode.has("id")) {
                        serverId = channelsNode.get("id").asInt();
                    }
                }

                camera.setRemoteId(dashboardCamera.get("id").asInt());
                if (dashboardCamera.has("Plan")) {
                    JsonNode planNode = dashboardCamera.get("Plan");
                    if (planNode.has("slug")) {
                        plan = planNode.get("slug").asText();
                    }
                }
                // A camera with no Plan.slug is reported as a warning and not added. For example,
                // {"Plan":{}} leaves plan empty and drops the camera.
                if (plan.isEmpty()) {
                    BreadcrumbLogger.captureWarning("Error to get plan, idCamera: " + camera.getRemoteId(), new SentryException());
                } else {
                    camera.setPlan(plan);
                    camera.setTitle(dashboardCamera.get("title").asText());
                    camera.setStreamName(dashboardCamera.get("stream_name").asText());

                    // must_initialize is read without a presence check, so an entry without it
                    // throws out of the method.
                    camera.setMustInitialize(dashboardCamera.get("must_initialize").asBoolean());
                    boolean isP2P = dashboardCamera.has("is_p2p") && dashboardCamera.get("is_p2p").asBoolean();
                    camera.setP2P(isP2P);
                    String streamUrl = dashboardCamera.get("stream_url") != null ? dashboardCamera.get("stream_url").asText() : "";
                    String webrtcData = dashboardCamera.get("webrtc_data") != null ? dashboardCamera.get("webrtc_data").asText() : "";
                    // is_webrtc is read from the camera node, so each camera gets its own value.
                    boolean isWebrtc = dashboardCamera.get("is_webrtc") != null && dashboardCamera.get("is_webrtc").asBoolean();

                    camera.setStreamUrl(streamUrl);
                    camera.setWebrtcData(webrtcData);
                    camera.setWebrtc(isWebrtc);
                    camera.setOwner(owner);
                    // Every dashboard camera gets the same fixed coordinate strings rather than
                    // values from the JSON.
                    camera.setLatitude("23.5489");
                    camera.setLongitude("-46.6388");
                    cl.add(camera);
                }

            }
            // A category is still added when all of its cameras were filtered out, leaving it with
            // an empty list.
            ct.setCameras(cl);
            categories.add(ct);
        }
        return categories;
    }

    /**
     * Loads the stored Whitelabel or starts a new one, overwrites it from the domain JSON and
     * saves it. The object is returned only when saveWhitelabel reports success, otherwise null. A
     * missing id, name, slug, main_domain or disable_anom_signup throws and also gives null.
     */
    public static Whitelabel parseDomainSettings(Context context, JsonNode result) {
        try {
            Whitelabel whiteLabel = WhitelabelDao.getWhitelabel(context);
            if (whiteLabel == null) {
                whiteLabel = new Whitelabel();
            }

            whiteLabel.setId(result.get("id").asInt());
            whiteLabel.setName(result.get("name").asText());
            whiteLabel.setSlug(result.get("slug").asText());
            whiteLabel.setMainDomain(result.get("main_domain").asText());
            whiteLabel.setDisableAnomSignup(result.get("disable_anom_signup").asBoolean());

            // Each absent signup key becomes an empty string. When signup_fields is missing
            // entirely, none of these setters run and the loaded values remain.
            if (result.has("signup_fields")) {
                JsonNode signupFields = result.get("signup_fields");
                whiteLabel.setPhone(readSignupField(signupFields.get("signup_phone")));
                whiteLabel.setRg(readSignupField(signupFields.get("signup_rg")));
                whiteLabel.setCpf(readSignupField(signupFields.get("signup_cpf")));
                whiteLabel.setCep(readSignupField(signupFields.get("signup_cep")));
                whiteLabel.setState(readSignupField(signupFields.get("signup_state")));
                whiteLabel.setCity(readSignupField(signupFields.get("signup_city")));
                whiteLabel.setNeighborhood(readSignupField(signupFields.get("signup_neighborhood")));
                whiteLabel.setStreet(readSignupField(signupFields.get("signup_street")));
                whiteLabel.setNumber(readSignupField(signupFields.get("signup_number")));
                whiteLabel.setComplement(readSignupField(signupFields.get("signup_complement")));
            }
            // exists follows the static flag, so it is true once readSignupField has seen any
            // non-null signup field.
            whiteLabel.setExists(signupFieldsPresent);

            // Branding strings default to empty when their android-specific keys are absent.
            String mobileColorPrimary = "";
            String mobileHeader = "";
            String mobileLoginTop = "";

            if (result.has("mobile_color_android")) {
                mobileColorPrimary = result.get("mobile_color_android").asText();
            }

            if (result.has("mobile_header_android")) {
                mobileHeader = result.get("mobile_header_android").asText();
            }

            if (result.has("login_top_android")) {
                mobileLoginTop = result.get("login_top_android").asText();
            }

            whiteLabel.setMobileColorPrimary(mobileColorPrimary);
            whiteLabel.setMobileHeader(mobileHeader);
            whiteLabel.setMobileLoginTop(mobileLoginTop);

            // Each feature flag is false unless its key is present and reads as true.
            whiteLabel.setChat(result.has("has_chat") && result.get("has_chat").asBoolean());
            whiteLabel.setPanic(result.has("has_panic") && result.get("has_panic").asBoolean());
            whiteLabel.setRegister(result.has("has_register") && result.get("has_register").asBoolean());
            whiteLabel.setZowee(result.has("has_zowee") && result.get("has_zowee").asBoolean());
            whiteLabel.setAlert(result.has("has_personal_panic") && result.get("has_personal_panic").asBoolean());
            whiteLabel.setTermsOfUse(result.has("enable_terms_of_use") && result.get("enable_terms_of_use").asBoolean());


            if (WhitelabelDao.saveWhitelabel(context, whiteLabel)) {
                return whiteLabel;
            }

        } catch (Exception e) {
            BreadcrumbLogger.logException(e);
        }

        return null;
    }


    /**
     * Returns false when the key is absent or holds JSON null, and otherwise the node's asBoolean
     * value. Any exception there is logged and also gives false.
     */
    public static boolean getBooleanField(JsonNode camera, String key) {
        if (camera.has(key)) {
            JsonNode field = camera.get(key);
            if (!field.isNull()) {
                try {
                    return field.asBoolean();
                } catch (Exception e) {
                    BreadcrumbLogger.logException(e);
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * A null node gives "" and leaves the flag untouched. Any present node, even one with empty
     * text, sets signupFieldsPresent to true.
     */
    private static String readSignupField(JsonNode field) {
        if (field == null) {
            return "";
        }

        signupFieldsPresent = true;

        return field.asText();
    }


    /**
     * Builds chat groups from topic entries, each tagged with readId. A missing title or
     * firebase_topic becomes an empty string. An exception stops parsing and returns the groups
     * built so far.
     */
    public static ArrayList<ChatGroup> parseTopics(Context context, JsonNode result, int userId, String readId) {
        ArrayList<ChatGroup> list = new ArrayList<>();

        try {
            for (JsonNode topic : result) {
                int topicId = topic.has("id") ? topic.get("id").asInt() : 0;
                String title = topic.has("title") ? topic.get("title").asText() : "";
                String firebaseTopic = topic.has("firebase_topic") ? topic.get("firebase_topic").asText() : "";
                // Entries without an id, or with id 0, are skipped. For example, {"title":"x"}
                // gives topicId 0 and is not added.
                if (topicId != 0) {
                    list.add(new ChatGroup(topicId, title, firebaseTopic, readId));
                }
            }
        } catch (Exception e) {
            BreadcrumbLogger.logException(e);
        }

        return list;
    }
}
