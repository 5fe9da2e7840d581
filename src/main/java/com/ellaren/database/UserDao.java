package com.ellaren.database;

import android.app.Activity;
import android.content.Context;

import com.ellaren.EllarenApplication;
import com.ellaren.control.callback.GpsListener;
import com.ellaren.core.view.Utils;
import com.ellaren.model.Permissions;
import com.ellaren.model.User;
import com.ellaren.util.BreadcrumbLogger;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UserDao {

    /**
     * Cached user read by the static checks below; they see only what was last loaded and never
     * query themselves.
     */
    private static User storeUser;
    /**
     * Grava o usuario no banco de dados
     * @param context Contexto usado para acessar o banco
     * @param user Usuario a ser guardado no banco
     */
    public static boolean saveUser(Context context, User user) {
        try {
            // Permissions are saved only after the user saves, then the cache is reloaded so
            // readers see the new data.
            if (user.saveThis(context)) {
                user.getPermissions().saveThis(context);
                loadUser(context, true);
                return true;
            }
        } catch (Exception e) {
            BreadcrumbLogger.captureWarning("Error add user", e);
        }
        return false;
    }
    /**
     * formata a data limite de teste do App
     * @return a data limite formatada
     */
    public static String getCurrentDateFormatted() {
        return Utils.getDateFormated(getCutoffDate());
    }
    /**
     * constroi a data de teste do App
     * @return cur.getTime eh a data e hora de teste do App
     */
    private static Date getCutoffDate() {
        Calendar cur = Calendar.getInstance();
        // mes 3 = Abril
        cur.set(2020, 3, 1);
        return cur.getTime();
    }
    /**
     * Carrega o usuario do banco usando o usuario em cache, se houver
     * @param context eh o context do banco
     * @return o usuario carregado
     */
    public static User getUser(Context context) {
        return loadUser(context, false);
    }
    /**
     * A phone sign-in without a stored account, or with a guest account, still needs registering.
     */
    public static boolean needsRegistration(Context context) {
        User user = getUser(context);
        return user == null || user.isGuest();
    }
    /**
     * Pega o usuario da base de acordo com o armazenamento em CACHE
     * @param context eh o context do Banco de Dados
     * @param force eh a vontade de forcar a recarregar o cache
     */
    public static User loadUser(Context context, boolean force) {
        try {
            EllarenApplication.checkDatabaseAccess();
            // force bypasses the cache; otherwise the database is read only while no user is
            // cached.
            if (storeUser == null || force) {
                storeUser = new User().queryFirst(context);
            }
        } catch (SQLException e) {
            BreadcrumbLogger.captureWarning("Error loading user", e);
        }
        return storeUser;
    }
    /**
     * pega o e-mail do usuario
     * @param context eh o contexto usado para pegar o usuario do banco
     * @return storeUser.getEmail() ou apenas uma string em branco
     */
    public static String getUserName(Context context) {
        // Called to fill the cache; the email is then read from it and is empty text when there is
        // no user.
        getUser(context);
        return (storeUser != null) ? storeUser.getEmail() : "";
    }
    /**
     * pega se o usuario esta ficando inativo
     * @return true se o usuario esta inativo
     */
    public static boolean isUserInactive() {
        // These flags use only the cached user, so they return false before any load.
        return (storeUser != null && !storeUser.isAcceptUseTerms());
    }
    /**
     * Pega se o usuario foi bloqueado ou nao
     * @return Se as condicoes estao atendidas
     */
    public static boolean isUserBlocked() {
        return (storeUser != null && storeUser.isNpsSurveyAvailable());
    }
    /**
     * verifica se o usuario pode usar a localizacao ou nao de acordo com as permissoes
     * de acesso
     * @param activity eh a activity de origem
     * @param request se o usuario deve pedir ou nao
     * @param listener eh o listerner source a ser usado
     * @see Utils#accessGPS(Activity, boolean, GpsListener) para entendimento da funcao
     * @return se a localizacao pode ser usada
     */
    public static boolean canUseLocation(Activity activity, boolean request,
                                         GpsListener listener) {
        User userOnApp = getUser(activity);
        // The GPS check runs last, so access is only requested once the user and permission
        // conditions hold.
        return (userOnApp != null && userOnApp.getPermissions().isCanSendPersonalPanic()
                && userOnApp.isAllowSendLocation() && Utils
                .accessGPS(activity, request, listener));
    }
    /**
     * Pega o usuario de acordo com o Id passado como parametro
     * @param context eh o contexto usado para pegar o db
     * @param userId eh o id selecionado como parametro
     * @return user eh o usuario encontrado ou caso nao seja encontrado, eh
     * retornado null
     */
    public static User getUserById(Context context, int userId) {
        try {
            List<User> user = new User().queryForEq(context, "_id", userId);
            if (user != null) {
                if (user.size() > 0) {
                    return user.get(0);
                }
            }
        } catch (Exception e) {
            BreadcrumbLogger.captureWarning("Error load user for id", e);
        }
        return null;
    }
    /**
     * Afirma se o teste do usuario continua ativo ou nao
     * @return Se o teste continua ativo ou nao
     */
    public static boolean isTrialActive() {
        // Active only for a cached user without a confirmed email and before the cutoff date.
        return (storeUser != null && !storeUser.isConfirmedEmail()
                && System.currentTimeMillis() < getCutoffDate().getTime());
    }
    /**
     * remove o usuario da base de dados
     * @param context é o context do banco de dados
     */
    public static boolean removeUser(Context context) {
        try {
            // The user result is checked only when the permissions result is true, and the cache
            // is then reloaded.
            if (new Permissions().deleteAll(context)) {
                boolean res = new User().deleteAll(context);
                loadUser(context, true);
                return res;
            }
        } catch (Exception e) {
            BreadcrumbLogger.captureWarning("Error remove user", e);
        }
        return false;
    }
}
