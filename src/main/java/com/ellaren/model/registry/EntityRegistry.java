/*
 * Returns the eight persisted model classes in a fixed order, building a new list on each call, so
 * a caller may change its copy without affecting later calls.
 */
package com.ellaren.model.registry;

import com.ellaren.model.ChatGroup;
import com.ellaren.model.Camera2;
import com.ellaren.model.NotificationHistory;
import com.ellaren.model.Permissions;
import com.ellaren.model.User;
import com.ellaren.model.Video;
import com.ellaren.model.VideoCamera;
import com.ellaren.model.Whitelabel;

import java.util.ArrayList;

public class EntityRegistry {

    public ArrayList<Class<?>> getEntityClasses() {
        ArrayList<Class<?>> classes = new ArrayList<>();

        classes.add(Permissions.class);
        classes.add(User.class);
        classes.add(Whitelabel.class);
        // VideoCamera is listed before Video, which holds a foreign reference to it.
        classes.add(VideoCamera.class);
        classes.add(Video.class);
        classes.add(Camera2.class);
        classes.add(ChatGroup.class);
        classes.add(NotificationHistory.class);

        return classes;
    }
}
