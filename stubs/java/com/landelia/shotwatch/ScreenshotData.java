// Stand-in for the ShotWatch screenshot library's ScreenshotData: the MediaStore row of a screenshot.
package com.landelia.shotwatch;

public class ScreenshotData {
    public final long id;
    public final String fileName;
    public final String path;

    public ScreenshotData(long id, String fileName, String path) {
        this.id = id;
        this.fileName = fileName;
        this.path = path;
    }
}
