/*
 * A Robolectric test of the tablet home's New Energy tile. It writes a VehicleGroup.xml for the
 * NewEnergy group and registers its icon on the fake server. It then checks four things: the
 * tile's label and grid layout, the icon downloaded into the program directory, and the paths the
 * tile passes to the brand screen.
 */
package com.jallalor.mds.novel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.AppTestSupport;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.config.AppDirectories;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class D80EVHomeActivityTest extends AppTestSupport {
    @Test
    public void theNewEnergyTileDownloadsAndCachesItsIconAndOpensItsGroup() throws Exception {
        // rootDir and baseDir are only filled in by init, and every path below is built from them.
        AppDirectories.init(RuntimeEnvironment.getApplication());
        File group = new File(AppDirectories.rootDir, "NewEnergy");
        group.mkdirs();
        // The icon attribute uses a backslash (img\ev.png), while the server path on the next line
        // and the cached file use forward slashes, so the home must convert it for both the
        // download URL and the file it saves.
        Files.write(new File(group, "VehicleGroup.xml").toPath(), ("<VehicleGroup path=\"NewEnergy\" type=\"NewEnergy\""
                + " icon=\"img\\ev.png\" cn=\"新能源汽车\" en=\"New energy\"/>").getBytes("UTF-8"));
        server.addImage("/download/functionImg/new/PAD/NewEnergy/img/ev.png", Color.GREEN);
        D80EVHomeActivity home = Robolectric.buildActivity(D80EVHomeActivity.class).setup().get();

        // The tile shows the group's cn attribute, not the en one.
        assertEquals("新能源汽车", ((TextView) home.findViewById(R.id.tvNewEnergyText)).getText().toString());
        // The icon is fetched from the server and cached under baseDir in the group's folder, at
        // NewEnergy/img/ev.png, not under rootDir where the XML was written.
        File icon = new File(AppDirectories.baseDir + "/NewEnergy/img/ev.png");
        waitFor(icon::exists);
        assertTrue(icon.exists());
        RecyclerView grid = home.findViewById(R.id.rvHomeList);
        // The first item of the home grid spans two columns.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup().getSpanSize(0));

        home.findViewById(R.id.viewNewEnergy).performClick();
        Intent opened = nextStarted(home);
        assertEquals("com.jallalor.mds.novel.DiagnosisActivity", opened.getComponent().getClassName());
        // The menu path is built under rootDir and the program path under baseDir, both ending in
        // the China folder of the group with a trailing slash.
        assertEquals(AppDirectories.rootDir + "NewEnergy/NewEnergy/China/", opened.getStringExtra("LoadMenuXmlPath"));
        assertEquals(AppDirectories.baseDir + "NewEnergy/NewEnergy/China/", opened.getStringExtra("DiagnosisProgramPath"));
    }
}
