/*
 * Checks the asset helpers the game calls: copying an asset folder into the files directory,
 * unzipping a packaged zip, and listing and probing assets. Each test launches the game first and
 * reads the results back from disk as UTF-8 text.
 */
package com.obterex.familyfarmcn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obterex.familyfarmcn.Native.FilesCopyManager;
import com.obterex.familyfarmcn.Native.NFFUtils;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class AssetsTest extends GameTestBase {

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void copiesAnAssetFolderInTheBackgroundThenTellsTheGame() throws Exception {
        FamilyFarm game = launch();
        File target = new File(game.getFilesDir(), "Resources");
        FilesCopyManager.unzipFilesToSdCard("Resources", target.getPath());
        // The copy runs in the background, so the files are read only after the game has been told
        // it finished.
        awaitLine("FilesCopyManager.localAssetsCopied()");
        assertEquals("placeholder game settings", read(new File(target, "settings.txt")).trim());
        assertEquals("placeholder level data", read(new File(target, "config/levels.txt")).trim());
    }

    @Test
    public void unzipsAZipListsAssetsAndRefusesAMissingOne() throws Exception {
        FamilyFarm game = launch();
        File dir = new File(game.getFilesDir(), "unzipped");
        // The target is passed with a trailing slash, and the zip's own Resources folder appears
        // under it.
        assertTrue(NFFUtils.unzip("Resources.zip", dir.getPath() + "/"));
        assertEquals("placeholder unzipped data", read(new File(dir, "Resources/readme.txt")).trim());
        assertEquals("placeholder image list", read(new File(dir, "Resources/images/list.txt")).trim());

        // Robolectric lists a subfolder's files with their path ("config/levels.txt"), Android
        // the subfolder ("config").
        List<String> listed = Arrays.asList(NFFUtils.listAssetsContents("Resources"));
        // Under Robolectric the two entries are settings.txt and config/levels.txt.
        assertEquals(2, listed.size());
        assertTrue(listed.contains("settings.txt"));
        assertTrue(NFFUtils.isFileExistInApkAssets("Resources.zip"));

        // A name missing from the assets makes each of these three helpers return false rather
        // than throw.
        assertFalse(NFFUtils.isFileExistInApkAssets("missing.txt"));
        assertFalse(NFFUtils.copyFile("missing.txt", new File(dir, "missing.txt").getPath()));
        assertFalse(NFFUtils.unzip("missing.zip", dir.getPath() + "/"));
    }
}
