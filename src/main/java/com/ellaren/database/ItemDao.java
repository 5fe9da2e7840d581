package com.ellaren.database;

import android.content.Context;

import com.ellaren.EllarenApplication;
import com.ellaren.model.ChatGroup;
import com.ellaren.util.BreadcrumbLogger;

import java.sql.SQLException;
import java.util.List;

public class ItemDao {
    /**
     * Cached list shared by all callers; every write below clears it so the next read queries
     * again.
     */
    private static List<ChatGroup> storeCameras;
    /**
     * Salva a lista de itens no banco
     * @param context é o context do banco
     * @param items eh a lista de item a ser salvo ou atualizado
     */
    public static boolean saveItems(Context context, List<ChatGroup> items) {
        try {
            // The cache is cleared before the write, so it is cleared even when the write fails.
            storeCameras = null;
            return new ChatGroup().createAll(context, items) > 0;
        } catch (Exception e) {
            BreadcrumbLogger.logException(e);
        }
        return false;
    }
    /**
     * Coleta a lista de itens do banco e retorna
     * @param context eh o context do Banco
     * @return eh a lista de itens que estao no Banco
     */
    public static List<ChatGroup> getItems(Context context) {
        try {
            EllarenApplication.checkDatabaseAccess();
            // The list is read from the database only while the cache is empty.
            if (storeCameras == null) {
                storeCameras = new ChatGroup().queryAllWithContext(context);
            }
        } catch (Exception e) {
            BreadcrumbLogger.logException(e);
        }
        // If the query fails the cache stays null and null is returned.
        return storeCameras;
    }
    /**
     * Pega o item de acordo com o id do item passado
     * @param context eh o context do banco
     * @param id eh o id a ser usado para encontrar o item
     * @return eh o objeto item encontrado no banco
     */
    public static ChatGroup getItemById(Context context, int id) {
        try {
            return new ChatGroup().getById(context, id);
        } catch (SQLException e) {
            BreadcrumbLogger.logException(e);
        }
        return null;
    }
    /**
     * Deleta todos os itens do banco
     * @param context eh o context do banco
     * @return eh se a operacao foi realizada de acordo com o esperado ou nao
     */
    public static boolean clearItems(Context context) {
        try {
            // Clearing the cache comes first so an error below does not leave stale items.
            storeCameras = null;
            return new ChatGroup().deleteAll(context);
        } catch (Exception e) {
            BreadcrumbLogger.logException(e);
        }
        return false;
    }
    /**
     * deleta o item do banco
     * @param context eh o context do banco
     * @param item eh o item que sera deletado
     * @return eh se a acao foi realizada com sucesso
     */
    public static boolean removeItem(Context context, ChatGroup item) {
        try {
            storeCameras = null;
            return item.deleteThis(context) > 0;
        } catch (Exception e) {
            BreadcrumbLogger.logException(e);
        }
        return false;
    }
}
