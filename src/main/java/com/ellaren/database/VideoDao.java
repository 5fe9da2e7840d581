package com.ellaren.database;

import android.content.Context;

import com.ellaren.EllarenApplication;
import com.ellaren.model.Video;
import com.ellaren.util.BreadcrumbLogger;

import java.util.List;

public class VideoDao {
    /**
     * Salva uma lista de videos
     * @param context é o context do banco de dados
     * @param videos é a lista de videos a ser salva ou atualizada
     * @return é a flag de sucesso
     */
    public static boolean saveVideos(Context context, List<Video> videos) {
        try {
            int saved = new Video().createAll(context, videos);
            // Only a negative count is a failure; zero saved rows still returns true.
            if (saved < 0) {
                BreadcrumbLogger.addBreadcrumb("Something wrong happened while adding or " +
                        "updating videoList.");
                return false;
            }
        } catch (Exception e) {
            BreadcrumbLogger.captureWarning("Error while adding or updating videoList", e);
            return false;
        }
        return true;
    }
    /**
     * Pega todos os videos da base de dados
     * @param context é o context do banco de dados
     * @return é a lista de videos do banco
     */
    public static List<Video> getVideos(Context context) {
        try {
            EllarenApplication.checkDatabaseAccess();
            return new Video().queryAllWithContext(context);
        } catch (Exception e) {
            BreadcrumbLogger.captureWarning("Error while retrieving videoList", e);
        }
        // Errors give null here, not an empty list, so callers must check for null.
        return null;
    }
    /**
     * Remove todos os videos da base de dados
     * @param context é o context do banco de dados
     */
    public static void removeAllVideos(Context context) {
        try {
            // A false result from deleteAll is only logged, never returned.
            if (!new Video().deleteAll(context)) {
                BreadcrumbLogger.addBreadcrumb("Something wrong happened while removing " +
                        "videoList.");
            }
        } catch (Exception e) {
            BreadcrumbLogger.captureWarning("Error while removing videoList", e);
        }
    }
    /**
     * Remove um video especifico do banco de dados
     * @param context é o context do banco de dados
     */
    public static void removeVideo(Context context, Video video) {
        try {
            if (video.deleteThis(context) <= 0) {
                BreadcrumbLogger.addBreadcrumb("Something wrong happened while removing video.");
            }
        } catch (Exception e) {
            BreadcrumbLogger.captureWarning("Error while removing video", e);
        }
    }
}
