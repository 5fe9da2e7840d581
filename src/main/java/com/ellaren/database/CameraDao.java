package com.ellaren.database;

import android.content.Context;

import app.db.Dao;
import com.ellaren.EllarenApplication;
import com.ellaren.model.Camera2;
import com.ellaren.util.BreadcrumbLogger;

import java.util.ArrayList;
import java.util.List;

public class CameraDao {
    /**
     * salva a camera no banco
     * @param context é o contexto source
     * @param store eh o objeto Camera2 a ser salvo ou atualizado
     * @return a presença de sucesso
     */
    public static boolean addCamera(Context context, Camera2 store) {
        try {
            // A Camera2 saved here is inserted or updated, and any exception is reported as fatal
            // with a false result.
            return store.saveThis(context);
        } catch (Exception e) {
            BreadcrumbLogger.captureFatal("Error add cameras", e);
        }
        return false;
    }
    /**
     * Adiciona cameras ao banco
     * @param context é o context do banco
     * @param ellaren eh a lista de camera2 a ser salva ou atualizada
     * @return eh um valor positivo de sucesso
     */
    public static boolean addCameras(Context context, List<Camera2> ellaren) {
        int executed = 0;
        try {
            if (ellaren != null) {
                if (!ellaren.isEmpty()) {
                    // A null or empty list writes nothing and returns false.
                    executed = new Camera2().createAll(context, ellaren);
                }
            }
        } catch (Exception e) {
            BreadcrumbLogger.captureFatal("Error add list cameras", e);
        }
        // Success means at least one row was written.
        return (executed > 0);
    }
    /**
     * deleta as cameras do banco
     * @param context eh o context do banco
     * @param columns eh a key de onde será buscada a camera, para ser deletada
     * @param keys eh o objeto usado na key especificada
     * @param typeOfComparison eh o tipo de comparacao do banco, comparado
     * @return eh verdadeira se a camera foi deletada do banco
     */
    public static boolean deleteCameras(Context context, String[] columns,
                                        Object[] keys, Dao.Comparison[] typeOfComparison) {
        // Database access is checked before the null checks, so it runs even for rejected input.
        EllarenApplication.checkDatabaseAccess();
        if (columns == null || keys == null || typeOfComparison == null) {
            return false;
        }
        // The check only rejects input when both lengths differ from columns, so arrays where just
        // one length differs get through.
        if (columns.length != keys.length && columns.length != typeOfComparison.length) {
            return false;
        }
        try {
            int deletedRows = new Camera2().deleteWhere(context, columns, keys,
                    typeOfComparison);
            // True only when at least one row was deleted; no match returns false.
            return (deletedRows > 0);
        } catch (Exception e) {
            BreadcrumbLogger.captureWarning("CameraDao, error delete cameras, ", e);
        }
        return false;
    }
    /**
     * Pega as cameras de acordo com os filtros passados
     * @param context eh o context usado
     * @param columns eh o nome columa que sera pesquisada
     * @param keys eh a coluna com o objeto que sera pesquisado
     * @return a lista de cameras
     */
    public static List<Camera2> getCameras(Context context,
                                           String[] columns, Object[] keys) {
        // A single OREQUALS comparison is passed for any number of columns, which the length check
        // below lets through.
        return getCamerasByFilter(context, columns, keys,
                new Dao.Comparison[]{Dao.Comparison.OREQUALS});
    }
    /**
     * Pega as cameras de acordo com os filtros passados
     * @param context eh o context usado
     * @param columns eh o nome columa que sera pesquisada
     * @param keys eh a coluna com o objeto que sera pesquisado
     * @return a lista de cameras
     */
    public static List<Camera2> getCamerasByFilter(Context context,
                                                   String[] columns, Object[] keys,
                                                   Dao.Comparison[] comparisons) {

        EllarenApplication.checkDatabaseAccess();
        if (columns == null || keys == null || comparisons == null) {
            return new ArrayList<>();
        }
        // Mismatched arrays pass when one of the two lengths still matches columns.
        if (columns.length != keys.length && columns.length != comparisons.length) {
            return new ArrayList<>();
        }
        try {
            // Results are always sorted by title.
            String[] sorts = new String[]{"title"};
            return new Camera2().queryWhere(context, columns, keys, sorts, comparisons);
        } catch (Exception e) {
            BreadcrumbLogger.captureWarning("CameraDao, error to get items,", e);
        }
        // Every failure gives an empty list, never null.
        return new ArrayList<>();
    }
    /**
     * Coleta os titulos de todas as cameras
     * @param context eh o context do banco
     * @return eh a lista de titulos, se houver
     */
    public static List<String> getCameraTitles(Context context) {
        try {

            EllarenApplication.checkDatabaseAccess();
            List<Camera2> items = new Camera2().queryAllWithContext(context);
            List<String> titles = new ArrayList<>();
            for (Camera2 item : items) {
                // Null rows are skipped, so the title list can be shorter than the row count.
                if (item != null) {
                    titles.add(item.getTitle());
                }
            }
            return titles;
        } catch (Exception e) {
            BreadcrumbLogger.captureWarning("Error to get cameras", e);
        }
        return new ArrayList<>();
    }
    /**
     * Pega uma camera de acordo com o id passado
     * @param context eh o contexto do banco
     * @param id eh o id que sera pesquisado
     * @return a camera pesquisada
     */
    public static Camera2 getCameraById(Context context, int id) {
        try {
            return new Camera2().getById(context, id);
        } catch (Exception e) {
            BreadcrumbLogger.captureWarning("Error loading camera by id", e);
        }
        // A failed lookup returns null, unlike getCameraByTitle, which returns an empty camera.
        return null;
    }
    /**
     * Pega a camera pelo titulo passado
     * @param context eh o context do banco de dados
     * @param title eh o titulo a ser procurado e retornado
     * @return a camera encontrada ou uma camera vazia
     */
    public static Camera2 getCameraByTitle(Context context, String title) {
        try {
            EllarenApplication.checkDatabaseAccess();
            List<Camera2> cams = getCameras(context,
                    new String[]{"title"},
                    new String[]{title});
            if (cams != null) {
                if (cams.size() > 0) {
                    // With duplicate titles only the first match by title sort is returned.
                    return cams.get(0);
                }
            }
        } catch (Exception e) {
            BreadcrumbLogger.captureWarning("Error to get cameras", e);
        }
        // When nothing matches or an error happens, a new empty Camera2 is returned, never null.
        return new Camera2();
    }
    /**
     * Deleta todas as cameras do banco
     * @param context context eh o context do banco
     * @return eh a flag de sucesso da operacao
     */
    public static boolean removeAllCameras(Context context) {
        try {
            // The result is whatever deleteAll returns.
            return new Camera2().deleteAll(context);
        } catch (Exception e) {
            BreadcrumbLogger.captureWarning("Error remove all cameras", e);
        }
        return false;
    }
    /**
     * Deleta uma camera definida pelo Id do objeto
     * @param context eh o context do banco
     * @param camera eh o objeto camera a ser deletado
     * @return eh a flag de sucesso da operacao
     */
    public static boolean removeCamera(Context context, Camera2 camera) {
        try {
            return camera.deleteThis(context) > 0;
        } catch (Exception e) {
            BreadcrumbLogger.captureWarning("Error remove camera", e);
        }
        return false;
    }
}
