/*
 * Lists the smart camera models from ModelCatalog in a RecyclerView and, when one is picked, opens
 * ConfigureSmartCamActivity for its brand. A pick goes through modelSelectedListener to
 * openConfigureCamera. That method checks a readiness flag for the ZOWEE or INTELBRAS brand, shows
 * a failure toast for every other case, and otherwise starts configuration with request code 9012.
 * When that request returns, this screen usually reports RESULT_OK and closes.
 */
package com.ellaren.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import smartcam.catalog.ModelCatalog;
import app.device.cloud.DeviceApi;
import com.ellaren.control.callback.CompanyListener;
import com.ellaren.database.WhitelabelDao;
import com.ellaren.auth.CameraBrand;
import com.ellaren.model.PlateInfo;
import com.ellaren.grupoft.R;
import com.ellaren.ui.adapter.ModelsAdapter;
import com.ellaren.util.LinearLayoutManagers;
import com.ellaren.util.ViewUtils;
import com.tutk.IOTC.AVAPIs;

import java.util.ArrayList;
import java.util.List;

public class SelectModelSmartCamActivity extends WhitelabelActivity
{
    
    private List<PlateInfo> models;
    private ModelsAdapter modelsAdapter;
    private RecyclerView modelsRecycler;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only request 9012 is handled here; result 6666 keeps the list open for another choice,
        // while every other result, RESULT_CANCELED included, closes this screen with RESULT_OK.
        if(requestCode == 9012
                && resultCode != 6666)
        {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smartcam_select_layout);
        // Placeholder list, replaced by the catalog's list in loadModels.
        models = new ArrayList<>();
        modelsRecycler = findViewById(R.id.recycler_models);
        LinearLayoutManagers.createLinearManagerFull(this, modelsRecycler, true, 1, true);

        setActionBarTitleRes(R.string.label_add_camera);
        refreshToolbar(true);
        ViewUtils.applyStatusBarColor(this, WhitelabelDao.getWhitelabel(this));

        loadModels();
    }

    private void loadModels()
    {
        models = ModelCatalog.getModels(this);
        // The adapter is created with modelSelectedListener so row taps reach openConfigureCamera.
        modelsAdapter = new ModelsAdapter(models, modelSelectedListener);
        modelsRecycler.setAdapter(modelsAdapter);
        modelsAdapter.notifyDataSetChanged();
    }

    private CompanyListener.OnModelSelectedListener modelSelectedListener
            = new CompanyListener.OnModelSelectedListener()
    {
        @Override
        public void onModelSelected(PlateInfo brand)
        {
            openConfigureCamera(brand);
        }
    };

    private void openConfigureCamera(PlateInfo brand){
        // ZOWEE goes on only when AVAPIs.a is true and INTELBRAS only when DeviceApi.initialized
        // is true; each failed check, like any other brand, shows the same toast and stops.
        if(brand.getPosition().equals(CameraBrand.ZOWEE))
        {
            if( !AVAPIs.a)
            {
                Toast.makeText(SelectModelSmartCamActivity.this,R.string.failed_to_register_zowee,Toast.LENGTH_SHORT).show();
                return;
            }
        }else if(brand.getPosition().equals(CameraBrand.INTELBRAS))
        {
            if( ! DeviceApi.initialized)
            {
                Toast.makeText(SelectModelSmartCamActivity.this,R.string.failed_to_register_zowee,Toast.LENGTH_SHORT).show();
                return;
            }
        }
        else
        {
            // any other brand cannot be configured here
            Toast.makeText(SelectModelSmartCamActivity.this,R.string.failed_to_register_zowee,Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(SelectModelSmartCamActivity.this, ConfigureSmartCamActivity.class);
        // The brand value is passed under "camera_enum" for the configuration screen to read.
        intent.putExtra("camera_enum", brand.getPosition());
        // Request code 9012 is the one matched in onActivityResult.
        startActivityForResult(intent, 9012);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            // After finishing, the press still goes on to super.onOptionsItemSelected instead of
            // returning true here.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
