/*
 * Exercises CameraDao on the app's SQLite file ellaren_database: adding cameras, querying by
 * equality and by chained comparisons, deleting them, and upgrading a version 9 file that lacks
 * columns. The first DAO call opens or creates the database. The tests also open the file directly
 * with SQLiteDatabase to inspect tables, columns and version through TableUtils. The upgrade test
 * depends on finding no database before it creates its own.
 */
package com.ellaren.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.db.Dao.Comparison;
import app.db.TableUtils;

import com.ellaren.auth.CameraBrand;
import com.ellaren.model.Camera2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local store as EllarenApplication opens it (DaoFactory, EntityRegistry) and CameraDao uses it. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Sets only the fields that the queries below filter on.
     */
    private static Camera2 camera(String title, String factory, boolean owner, boolean publicCamera) {
        Camera2 camera = new Camera2();
        camera.setTitle(title);
        camera.setFactory(factory);
        camera.setOwner(owner);
        camera.setPublicCamera(publicCamera);
        return camera;
    }

    private List<String> titles(List<Camera2> cameras) {
        List<String> titles = new ArrayList<>();
        for (Camera2 camera : cameras) {
            titles.add(camera.getTitle());
        }
        return titles;
    }

    @Test
    public void camerasAreSavedQueriedAndDeleted() {
        assertTrue(CameraDao.addCameras(context, Arrays.asList(
                camera("Zelador", "HIKVISION", true, false),
                camera("Entrada", "HIKVISION", true, false),
                camera("Praça", "HIKVISION", false, true),
                camera("Quintal", CameraBrand.ZOWEE.toString(), true, false))));

        // Flags 0 opens read-write without creating, so this fails unless the DAO call above has
        // already created the file.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("ellaren_database").getPath(), null, 0);
        // The first DAO call creates all eight tables, not only camera.
        assertTrue(TableUtils.getTableNames(db).containsAll(Arrays.asList("permissions", "user", "whitelabel",
                "video_camera", "video", "camera", "chatgroup", "notification_history")));
        db.close();

        // Two terms on the same column match either value, which shows repeated terms are joined
        // with OR here; only Quintal has the ZOWEE factory and none has INTELBRAS.
        assertEquals(Arrays.asList("Quintal"), titles(CameraDao.getCameras(context, new String[]{"factory", "factory"},
                new Object[]{CameraBrand.INTELBRAS.toString(), CameraBrand.ZOWEE.toString()})));
        // The home screen's "my cameras" query, its terms joined left to right: (shared or owner or not public)
        // and not a smart brand, by title.
        List<Camera2> mine = CameraDao.getCamerasByFilter(context,
                new String[]{"isShared", "is_owner", "public_camera", "factory", "factory"},
                new Object[]{true, true, true, CameraBrand.INTELBRAS.toString(), CameraBrand.ZOWEE.toString()},
                new Comparison[]{Comparison.OREQUALS, Comparison.OREQUALS, Comparison.NOTEQUALS, Comparison.NOTEQUALS, Comparison.NOTEQUALS});
        // Trace: Praça fails the first group because it is public and not owned, and Quintal
        // passes that group but is ZOWEE; Entrada and Zelador pass both, in title order.
        assertEquals(Arrays.asList("Entrada", "Zelador"), titles(mine));

        // mine.get(0) is Entrada, so Praça and Zelador remain as the HIKVISION cameras, returned
        // by title.
        assertTrue(CameraDao.removeCamera(context, mine.get(0)));
        assertEquals(Arrays.asList("Praça", "Zelador"), titles(CameraDao.getCameras(context, new String[]{"factory"},
                new Object[]{"HIKVISION"})));
        assertTrue(CameraDao.removeAllCameras(context));
        assertTrue(CameraDao.getCameras(context, new String[]{"factory"}, new Object[]{"HIKVISION"}).isEmpty());
    }

    @Test
    public void upgradeAddsTheColumnsATableLacks() {
        // This is a version 9 file whose camera table has only _id and title, so the DAO finds an
        // existing database below its own version.
        SQLiteDatabase old = context.openOrCreateDatabase("ellaren_database", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE camera (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT)");
        old.setVersion(9);
        old.close();

        // The first DAO call opens the file and upgrades it; the insert succeeding shows the
        // missing columns were added before it ran.
        assertTrue(CameraDao.addCamera(context, camera("Garagem", "HIKVISION", true, false)));

        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("ellaren_database").getPath(), null, 0);
        // The version becomes 10 and camera gains factory, is_owner and stream_name, while the
        // existing title column keeps working.
        assertEquals(10, db.getVersion());
        assertTrue(TableUtils.getColumnNames(db, "camera").containsAll(Arrays.asList("factory", "is_owner", "stream_name")));
        assertFalse(TableUtils.getTableNames(db).isEmpty());
        db.close();
        // Reading the factory back shows that the added column stores data and does not merely
        // exist.
        assertEquals("HIKVISION", CameraDao.getCameraByTitle(context, "Garagem").getFactory());
    }
}
