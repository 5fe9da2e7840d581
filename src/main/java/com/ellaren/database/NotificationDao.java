package com.ellaren.database;

import android.content.Context;

import com.ellaren.EllarenApplication;
import com.ellaren.model.NotificationHistory;
import com.ellaren.util.BreadcrumbLogger;

import java.util.ArrayList;
import java.util.List;

public class NotificationDao {
    /**
     * adiciona a lista de Notification ao banco
     * @param context é o context do banco
     * @param notifies é a lista de notificações a serem salvo ou atualizada
     */
    public static boolean addNotifications(Context context,
                                           List<NotificationHistory> notifies) {
        try {
            // Success means at least one notification row was written.
            return new NotificationHistory().createAll(context, notifies) > 0;
        } catch (Exception ex) {
            BreadcrumbLogger.captureWarning("Error to add list notification", ex);
        }
        return false;
    }
    /**
     * salva uma notificação no banco de dados
     * @param context é o context do banco
     * @param store é o objeto a ser salvo ou atualizado
     */
    public static boolean saveNotification(Context context, NotificationHistory store) {
        try {
            return store.saveThis(context);
        } catch (Exception ex) {
            BreadcrumbLogger.captureWarning("Error to create or update notification", ex);
        }
        return false;
    }
    /**
     * Remove todas as notificações da base de dados
     * @param context eh o context a ser usado para identificar a base de dados
     * @return Se as notificações foram removidas
     */
    public static boolean removeAllNotifications(Context context) {
        try {
            // The result is whatever deleteAll returns.
            return new NotificationHistory().deleteAll(context);
        } catch (Exception ex) {
            BreadcrumbLogger.captureWarning("Error to delete all notifications", ex);
        }
        return false;
    }
    /**
     * deleta a notificação passada como parametro do Banco
     * @param context eh o context do Banco
     * @param store eh a notificação a ser deletada do banco
     * @return Se a notificação foi deletada do banco
     */
    public static boolean removeNotification(Context context, NotificationHistory store) {
        try {
            return store.deleteThis(context) > 0;
        } catch (Exception ex) {
            BreadcrumbLogger.captureWarning("Error to delete notification", ex);
        }
        return false;
    }
    /**
     * consulta o banco para pegar uma lista de notificacoes, caso nao seja encontrada notificacao
     * nenhuma, entao eh retornada uma lista vazia
     * @param context é o context do banco de dados
     * @return é a lista de notificações
     */
    public static List<NotificationHistory> getNotifications(Context context) {
        // Errors, including a failed access check, are swallowed silently and give an empty list.
        try {
            EllarenApplication.checkDatabaseAccess();
            return new NotificationHistory().queryAllWithContext(context);
        } catch (Exception ignore) {
        }
        return new ArrayList<>();
    }
    /**
     * consulta a quantidade de Notificacoes existentes
     * @param context é o context do banco de dados
     */
    public static int getNotificationCount(Context context) {
        try {
            // Errors give a count of 0, the same as an empty table.
            return new NotificationHistory().count(context);
        } catch (Exception ex) {
            BreadcrumbLogger.captureWarning("Error to get size DB", ex);
        }
        return 0;
    }
}
