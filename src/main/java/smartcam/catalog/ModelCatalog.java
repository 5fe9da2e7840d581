/*
 * Returns a new list on every call, with names read from string resources through the given
 * context so they follow the device language. It holds two entries in a fixed order, each pairing
 * a CameraBrand constant with its model name, maker and drawable.
 */
package smartcam.catalog;

import android.content.Context;

import com.ellaren.auth.CameraBrand;
import com.ellaren.grupoft.R;
import com.ellaren.model.PlateInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The smart-camera models the setup wizard can configure, one per supported brand. Each entry
 * carries the model name, the maker and the model picture (as rank).
 */
public class ModelCatalog {

    public static List<PlateInfo> getModels(Context context) {
        List<PlateInfo> models = new ArrayList<>();
        models.add(new PlateInfo(CameraBrand.ZOWEE, context.getString(R.string.model_easycam),
                context.getString(R.string.model_maker_zowee), R.drawable.vector_default, 0));
        models.add(new PlateInfo(CameraBrand.INTELBRAS, context.getString(R.string.model_mibo),
                context.getString(R.string.model_maker_intelbras), R.drawable.vector_default_intelbras, 0));
        return models;
    }
}
