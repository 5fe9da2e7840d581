/*
 * Turns server JSON into User data. parseProfile builds a new User from the whole response, while
 * updateProfile overwrites selected fields on an existing User. Both of the other methods'
 * settings updates go through applyRemoteSettings, which copies push flags, permissions and the
 * location setting. updateProfile calls applyRemoteSettings without saving and then saves once
 * itself.
 */
package com.ellaren.auth;

import android.content.Context;

import com.ellaren.database.UserDao;
import com.ellaren.model.Permissions;
import com.ellaren.model.User;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.util.LenientObjectMapper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Mapeia resposta do servidor
 */

public class UserProfileMapper {
    /**
     * Each flag is true only if the key exists and asBoolean reads it as true. A missing key sets
     * false, so a partial response switches off every flag it omits.
     */
    public static void applyRemoteSettings(Context ctx, User user, JsonNode response, boolean save) {
        user.setPushAllEnable(response.has("pushAll") && response.get("pushAll").asBoolean());
        user.setPushMovement(response.has("pushMovement") && response.get("pushMovement").asBoolean());
        user.setPushPanic(response.has("pushPanic") && response.get("pushPanic").asBoolean());
        user.setPushStatus(response.has("pushStatus") && response.get("pushStatus").asBoolean());
        user.setPushChat(response.has("pushChat") && response.get("pushChat").asBoolean());
        user.setPushNeural(response.has("pushNeural") && response.get("pushNeural").asBoolean());

        // Permissions stay untouched when the permissions key is absent. Once it is present, every
        // permission is rewritten, and a Permissions object is created if the user had none.
        if (response.has("permissions")) {
            JsonNode perm = response.get("permissions");
            if (user.getPermissions() == null)
                user.setPermissions(new Permissions());

            user.getPermissions().setCanSeePanic(perm.has("canSeePanic") && perm.get("canSeePanic").asBoolean());
            user.getPermissions().setCanSeeMotionAlert(perm.has("canSeeMotionAlert") && perm.get("canSeeMotionAlert").asBoolean());
            user.getPermissions().setCanUsePanic(perm.has("canUsePanic") && perm.get("canUsePanic").asBoolean());
            user.getPermissions().setCanSeeDownload(perm.has("canSeeDownload") && perm.get("canSeeDownload").asBoolean());
            // The JSON keys do not mirror the setters: canSeeTimeline feeds setCanSeeTimeLine, and
            // can_send_personal_panic is snake case. Renaming either side must keep these strings
            // in step.
            user.getPermissions().setCanSeeTimeLine(perm.has("canSeeTimeline") && perm.get("canSeeTimeline").asBoolean());
            user.getPermissions().setCanSendPersonalPanic(perm.has("can_send_personal_panic") && perm.get("can_send_personal_panic").asBoolean());
        }

        user.setAllowSendLocation(response.has("allowSendLocation") && response.get("allowSendLocation").asBoolean());

        // updateProfile passes false here and saves afterwards, so the user is written once per
        // update.
        if (save)
            UserDao.saveUser(ctx, user);
    }

    public static User parseProfile(JsonNode response, String email) {
        try {
            BreadcrumbLogger.logOnly("profile response received");
            LenientObjectMapper mapper = new LenientObjectMapper();
            // The response is serialised back to a string and read as a User through
            // LenientObjectMapper. Any mapping failure is logged as a warning and yields null.
            User user = mapper.readValue(response.toString(), new TypeReference<User>() {});

            BreadcrumbLogger.logOnly("profile ID: " + user.getId());
            // The email argument replaces whatever the response held; SignInTask and
            // ProfileSaveTask pass the address they were given.
            user.setEmail(email);
            return user;
        } catch (Exception e) {
            BreadcrumbLogger.captureWarning("Error to parse user", e);
        }

        return null;
    }

    /**
     * Atualiza dados do perfil (nome, imagem, token...)
     */
    public static User updateProfile(Context ctx, JsonNode response, User user) {
        try {
            BreadcrumbLogger.logOnly("update profile response received");

            // Name, image, token, nickname and terms acceptance change only when their key is
            // present, and keep their old values otherwise.
            if (response.has("name"))
                user.setName(response.get("name").asText());

            if (response.has("image"))
                user.setImage(response.get("image").asText());

            if (response.has("token"))
                user.setToken(response.get("token").asText());

            if (response.has("nickname"))
                user.setNickname(response.get("nickname").asText());

            if (response.has("didAcceptUseTerms"))
                user.setAcceptUseTerms(response.get("didAcceptUseTerms").asBoolean());

            // Unlike the fields above, these two become false when absent, and firebaseAuth
            // becomes an empty string.
            user.setConfirmedEmail(response.has("confirmedEmail") && response.get("confirmedEmail").asBoolean());
            user.setNpsSurveyAvailable(response.has("isNpsSurveyAvailable") && response.get("isNpsSurveyAvailable").asBoolean());

            user.setFirebaseAuth(response.has("firebaseAuth") ? response.get("firebaseAuth").asText() : "");

            applyRemoteSettings(ctx, user, response, false);

            BreadcrumbLogger.logOnly("update profile ID: " + user.getId());
            UserDao.saveUser(ctx, user);
            return user;
        } catch (Exception e) {
            // On an exception, null is returned, but setters that already ran have left the user
            // partly updated. The stack trace prints only when verbose logging is on.
            if (BreadcrumbLogger.verbose)
                e.printStackTrace();
        }

        return null;
    }
}
