/*
 * Extends the pad home screen with one extra tile for the vehicle group whose key is "NewEnergy".
 * On each data refresh the superclass reloads vehicleGroups, then this class looks up the group
 * and shows its name and icon. The icon comes from a local file when one exists; otherwise it is
 * downloaded from the same relative path on the image server and saved to that file. Clicking the
 * tile opens whichever group the last refresh found.
 */
package com.jallalor.mds.novel;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.AppDirectories;
import com.jallalor.mds.sdk.util.BitmapUtils;
import com.jallalor.mds.sdk.xml.model.VehicleGroup;

import java.io.File;

public class D80EVHomeActivity extends PadHomeActivity {

    private ImageView newEnergyIcon;
    private TextView newEnergyText;
    private VehicleGroup newEnergyGroup;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_d80_ev_home);

        // This is assigned before initPadViews and bindNewEnergyViews run, so the value is already
        // set when they execute.
        this.spanSize = 4;
        initPadViews();
        bindNewEnergyViews();
    }

    private void bindNewEnergyViews() {
        newEnergyIcon = findViewById(R.id.ivNewEnergyIcon);
        newEnergyText = findViewById(R.id.tvNewEnergyText);

        findViewById(R.id.viewNewEnergy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.viewNewEnergy) {
            // This may be null before the first refresh or when no "NewEnergy" group exists.
            openVehicleGroup(newEnergyGroup);
        }
    }

    @Override
    protected void onRefreshData() {
        super.onRefreshData();
        // The lookup runs only after super.onRefreshData, because that call refreshes the
        // vehicleGroups list it reads.
        newEnergyGroup = findVehicleGroup(vehicleGroups, "NewEnergy");
        loadVehicleIcon(newEnergyGroup, newEnergyIcon, newEnergyText);
    }

    // Shows the cached icon if present, otherwise downloads it and stores it at the cache path.
    private void loadVehicleIcon(VehicleGroup group, ImageView imageView, TextView vehicleTypeView) {
        if (group == null) return;
        try {
            vehicleTypeView.setText(group.getDisplayStr());
            // Backslashes in the icon path become platform separators. For example, type "EV" and
            // icon "img\a.png" give baseDir/EV/img/a.png.
            String iconPath = AppDirectories.baseDir + File.separator + group.getType() + File.separator + group.getIcon().replace("\\", File.separator);
            File file = new File(iconPath);
            if (file.exists()) {
                Glide.with(this)
                    .load(file)
                    .into(imageView);
            } else {
                // The parent folders are created here so that saveBitmap can later write the
                // downloaded file into them.
                File dir = new File(file.getParent());
                if (!dir.exists()) dir.mkdirs();

                // This uses the same relative path as the cache file, so each remote image maps to
                // exactly one local file.
                String url = AppConfig.padImgUrl + File.separator + group.getType() + File.separator + group.getIcon().replace("\\", File.separator);
                Glide.with(this).load(url).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        imageView.setImageResource(R.drawable.car_auto);
                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        imageView.setImageDrawable(resource);

                        Bitmap bitmap = BitmapUtils.drawableToBitmap(resource);
                        // Saving the image means the next refresh takes the file.exists branch and
                        // skips the download.
                        BitmapUtils.saveBitmap(file, bitmap);
                    }
                });
            }
        } catch (Exception e) {
            // Any exception, such as a null icon name, falls back to the default car image.
            imageView.setImageResource(R.drawable.car_auto);
        }
    }

    @Override
    protected int getSpanCount(int viewType) {
        // This returns 2 for every view type.
        return 2;
    }
}
