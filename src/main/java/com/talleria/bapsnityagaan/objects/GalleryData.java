package com.talleria.bapsnityagaan.objects;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.List;

/**
 * A gallery folder. Keys: Images (Array of String URLs), FolderName (String, the date).
 */
@ParseClassName("GalleryData")
public class GalleryData extends ParseObject {

    public List<String> getImages() {
        return getList("Images");
    }

    public String getFolderName() {
        return getString("FolderName");
    }
}
