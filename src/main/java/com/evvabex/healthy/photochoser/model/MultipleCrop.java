package com.evvabex.healthy.photochoser.model;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A batch of pictures cropped one after the other: source and output Uris at the same index.
 */
public class MultipleCrop {
    private final ArrayList<Uri> uris;
    private final ArrayList<Uri> outUris;
    private final ArrayList<ImageInfo> images = new ArrayList<>();
    public boolean hasFailed;

    public MultipleCrop(ArrayList<Uri> uris, ArrayList<Uri> outUris) {
        this.uris = uris;
        this.outUris = outUris;
    }

    /** Records the outcome for one output Uri; tells its index and whether it was the last. */
    public Map<String, Object> setCropWithUri(Uri uri, boolean success) {
        if (!success) {
            hasFailed = true;
        }
        int index = outUris.indexOf(uri);
        ImageInfo image = new ImageInfo(uri.getPath());
        image.setCropped(success);
        images.add(image);
        Map<String, Object> result = new HashMap<>();
        result.put("index", index);
        result.put("isLast", index == outUris.size() - 1);
        return result;
    }

    public ArrayList<ImageInfo> getImages() {
        return images;
    }

    public List<Uri> getUris() {
        return uris;
    }

    public List<Uri> getOutUris() {
        return outUris;
    }
}
