/*
 * Represents the signed-in account, stored as a row of the ORMLite table user and mapped to and
 * from JSON by Jackson. Profile, login data, notification switches and consent flags live in
 * public fields, so both libraries and callers can read them directly, with getters and setters
 * alongside. Permissions is a separate foreign row that loads with the user and is created with it
 * on save; getPermissions never returns null because it fills in an empty one. The JSON properties
 * state, city and userId are ignored, so city and state are only persisted, never taken from or
 * written to JSON.
 */
package com.ellaren.model;

import app.db.Dao;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "user")
@JsonIgnoreProperties({"state", "city", "userId"})
public class User extends Dao<User> {

    // With allowGeneratedIdInsert, the default 0 lets the database assign the id, while a non-zero
    // value is inserted as given.
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, canBeNull = false, columnName = "_id")
    public int id = 0;

    @JsonProperty("name")
    @DatabaseField(columnName = "name")
    public String name = "";

    @DatabaseField(columnName = "email")
    public String email = "";

    // Like streamName, facebookId, city, state and firebaseAuth, this starts null rather than
    // empty, so readers must allow for null.
    @DatabaseField(columnName = "nickname")
    public String nickname;

    @DatabaseField(columnName = "phone")
    public String phone = "";

    @DatabaseField(columnName = "image")
    public String image = "";

    @DatabaseField(columnName = "logged")
    public boolean logged;

    @DatabaseField(columnName = "stream_name")
    public String streamName;

    @DatabaseField(columnName = "from_facebook")
    public boolean fromFacebook;

    @DatabaseField(columnName = "facebook_id")
    public String facebookId;

    // senha salva no banco
    @DatabaseField(columnName = "password")
    public String password = "";

    @DatabaseField(columnName = "hash")
    public String hash = "";

    @JsonProperty("token")
    @DatabaseField(columnName = "token")
    public String token = "";

    // Stored in column city_id, but Jackson skips it through the class-level ignore list; the same
    // holds for state below.
    @DatabaseField(columnName = "city_id")
    public String city;

    @DatabaseField(columnName = "state_id")
    public String state;

    @DatabaseField(columnName = "firebaseAuth")
    public String firebaseAuth;

    @JsonProperty("confirmedEmail")
    @DatabaseField(columnName = "confirmedEmail")
    public boolean confirmedEmail;

    // foreignAutoRefresh loads the referenced Permissions row whenever the user is read, and
    // foreignAutoCreate inserts a Permissions object that has no id yet when the user is saved.
    @JsonProperty("permissions")
    @DatabaseField(columnName = "permissions", foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
    public Permissions permissions;

    // Mapped to the JSON key pushAll rather than its Java name; acceptUseTerms and
    // npsSurveyAvailable below likewise use didAcceptUseTerms and isNpsSurveyAvailable.
    @JsonProperty("pushAll")
    @DatabaseField(columnName = "pushAll")
    public boolean pushAllEnable;

    @JsonProperty("pushStatus")
    @DatabaseField(columnName = "pushStatus")
    public boolean pushStatus;

    @JsonProperty("pushMovement")
    @DatabaseField(columnName = "pushMovement")
    public boolean pushMovement;

    @JsonProperty("pushNeural")
    @DatabaseField(columnName = "pushNeural")
    public boolean pushNeural;

    @JsonProperty("pushChat")
    @DatabaseField(columnName = "pushChat")
    public boolean pushChat;

    @JsonProperty("pushPanic")
    @DatabaseField(columnName = "pushPanic")
    public boolean pushPanic;

    @JsonProperty("didAcceptUseTerms")
    @DatabaseField(columnName = "didAcceptUseTerms")
    public boolean acceptUseTerms;

    @JsonProperty("allowSendLocation")
    @DatabaseField(columnName = "allowSendLocation")
    public boolean allowSendLocation;

    @JsonProperty("isNpsSurveyAvailable")
    @DatabaseField(columnName = "isNpsSurveyAvailable")
    public boolean npsSurveyAvailable;

    // Jackson and ORMLite both build instances through this no-argument constructor before filling
    // the fields.
    public User() {
        super(User.class);
    }

    public void setPushAllEnable(boolean pushAllEnable) {
        this.pushAllEnable = pushAllEnable;

    }

    public void setPushChat(boolean pushChat) {
        this.pushChat = pushChat;
    }

    public void setPushMovement(boolean pushMovement) {
        this.pushMovement = pushMovement;
    }

    public void setPushNeural(boolean pushNeural) {
        this.pushNeural = pushNeural;
    }

    public void setPushPanic(boolean pushPanic) {
        this.pushPanic = pushPanic;
    }

    public void setPushStatus(boolean pushStatus) {
        this.pushStatus = pushStatus;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getEmail() {
        return email;
    }

    /**
     * A guest signed in by phone only and has given no email yet.
     */
    public boolean isGuest() {
        // Null is checked first because setEmail can store null even though the field starts
        // empty.
        return email == null || email.isEmpty();
    }

    public String getFirebaseAuth() {
        return firebaseAuth;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    // Lazily creates an empty Permissions when none was loaded or set and keeps it in the field,
    // so repeated calls return the same object; it exists only in memory until the user is saved,
    // when foreignAutoCreate inserts it.
    public Permissions getPermissions() {
        if (permissions == null) {
            permissions = new Permissions();
        }
        return permissions;
    }

    public int getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public boolean isAcceptUseTerms() {
        return acceptUseTerms;
    }

    public boolean isAllowSendLocation() {
        return allowSendLocation;
    }

    public boolean isConfirmedEmail() {
        return confirmedEmail;
    }

    public boolean isFromFacebook() {
        return fromFacebook;
    }

    public boolean isNpsSurveyAvailable() {
        return npsSurveyAvailable;
    }

    public boolean isPushAllEnable() {
        return pushAllEnable;
    }

    public boolean isPushChat() {
        return pushChat;
    }

    public boolean isPushMovement() {
        return pushMovement;
    }

    public boolean isPushNeural() {
        return pushNeural;
    }

    public boolean isPushPanic() {
        return pushPanic;
    }

    public boolean isPushStatus() {
        return pushStatus;
    }

    public void setAcceptUseTerms(boolean acceptUseTerms) {
        this.acceptUseTerms = acceptUseTerms;
    }

    public void setAllowSendLocation(boolean allowSendLocation) {
        this.allowSendLocation = allowSendLocation;
    }

    public void setConfirmedEmail(boolean confirmedEmail) {
        this.confirmedEmail = confirmedEmail;
    }

    public void setEmail(String value) {
        this.email = value;
    }

    public void setFirebaseAuth(String firebaseAuth) {
        this.firebaseAuth = firebaseAuth;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setNpsSurveyAvailable(boolean value) {
        this.npsSurveyAvailable = value;
    }

    // Passing null is allowed; getPermissions then replaces it with a fresh empty object on its
    // next call.
    public void setPermissions(Permissions permissions) {
        this.permissions = permissions;
    }
}
