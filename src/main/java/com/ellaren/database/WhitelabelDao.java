package com.ellaren.database;

import android.content.Context;

import com.ellaren.EllarenApplication;
import com.ellaren.model.Whitelabel;
import com.ellaren.util.BreadcrumbLogger;

import java.sql.SQLException;

/**
 * classe WhitelabelDAO que faz as operacoes com o banco de dados para o Objeto Whitelabel
 */
public class WhitelabelDao {

    /**
     * Cached whitelabel; the has methods read it after getWhitelabel fills it.
     */
    private static Whitelabel storeWhitelabel;
    /**
     * Salva o WhitelabeL no banco de dados
     * @param context eh o context do banco de dados
     * @param store eh o whitelabel que vai ser salvo no banco
     * @return Se salvou de acordo com o esperado
     */
    public static boolean saveWhitelabel(Context context, Whitelabel store) {
        boolean newEntry = false;
        try {
            newEntry = store.saveThis(context);
            // The cache is reloaded even when the save returns false.
            loadWhitelabel(context, true);
        } catch (Exception e) {
            BreadcrumbLogger.captureWarning("Error load whitelabel", e);
        }
        return newEntry;
    }
    /**
     * Pega atraves do banco o objeto whitelabel
     * @param context eh o context do banco de dados
     * @return eh o whitelabel
     */
    public static Whitelabel getWhitelabel(Context context) {
        return loadWhitelabel(context, false);
    }
    /**
     * Pega atraves do banco o objeto whitelabel como parametro de futuras acoes
     * @param context eh o context do banco de dados
     * @param forced eh uma flag que define se deve ou nao forcar o recarregamento do objeto
     * @return eh o whitelabel
     */
    public static Whitelabel loadWhitelabel(Context context, boolean forced) {
        try {
            EllarenApplication.checkDatabaseAccess();
            if (storeWhitelabel == null || forced) {
                storeWhitelabel = new Whitelabel().queryFirst(context);
            }
        } catch (SQLException e) {
            // Only SQLException is caught; on failure the previous cached value stays.
            BreadcrumbLogger.captureWarning("Error loading whitelabel", e);
        }
        return storeWhitelabel;
    }
    /**
     * Coleta o id do whitelabel
     * @param context eh o context do banco de dados
     * @return eh o id do whitelabel que estah no objeto, se nao tiver no banco eh 1
     */
    public static int getWhitelabelLevel(Context context) {
        getWhitelabel(context);
        // With no whitelabel stored, the level defaults to 1.
        return (storeWhitelabel != null) ? storeWhitelabel.getId() : 1;
    }
    /**
     * verifica se tem o logo ou nao no objeto
     * @param context eh o context do banco de dados
     * @return se tem ou nao
     */
    public static boolean hasLogo(Context context) {
        getWhitelabel(context);
        // This returns the chat flag, not a logo field.
        return (storeWhitelabel != null && storeWhitelabel.getChat());
    }
    /**
     * verifica se tem um tema customizado
     * @param context eh o context do banco de dados
     * @return se tem ou nao
     */
    public static boolean hasCustomTheme(Context context) {
        getWhitelabel(context);
        // This returns the panic flag.
        return (storeWhitelabel != null && storeWhitelabel.getPanic());
    }
    /**
     * Define se pode ou nao ter um modo privado para o usuario
     * @param context eh o context do banco de dados
     * @return eh define de acordo com o objeto whitelabel
     */
    public static boolean hasPrivacyMode(Context context) {
        getWhitelabel(context);
        // This returns the alert flag.
        return (storeWhitelabel != null && storeWhitelabel.getAlert());
    }
    /**
     * Verifica se o whitelabel tem suporte a usar o Registrar
     * @param context eh o context do banco de dados
     * @return se tem suporte ou nao
     */
    public static boolean hasSupport(Context context) {
        getWhitelabel(context);
        // This returns the register flag.
        return (storeWhitelabel != null && storeWhitelabel.getRegister());
    }
    /**
     * Consulta a flag de termo de uso do whitelabel
     * @param context eh o context do banco de dados
     * @return se o whitelabel tem termo de uso
     */
    public static boolean resetFlag(Context context) {
        getWhitelabel(context);
        return (storeWhitelabel != null && storeWhitelabel.getTermsOfUse());
    }
    /**
     * valida se tem o objeto Whitelabel tem a featrure X ou nao
     * @param context eh o context do banco de dados
     * @return se tem ou nao
     */
    public static boolean hasFeatureX(Context context) {
        getWhitelabel(context);
        // This returns the zowee flag.
        return (storeWhitelabel != null && storeWhitelabel.getZowee());
    }
}
