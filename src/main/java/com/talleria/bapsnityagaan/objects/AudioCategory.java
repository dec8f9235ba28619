package com.talleria.bapsnityagaan.objects;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * A node of the audio category tree. Keys: CategoryName (String), ParentCategory (Pointer to
 * AudioCategory, absent on the roots), CategoryThumbnailPath (String URL, optional).
 */
@ParseClassName("AudioCategory")
public class AudioCategory extends ParseObject {

    public String getCategoryName() {
        return getString("CategoryName");
    }

    public void setCategoryName(String categoryName) {
        put("CategoryName", categoryName);
    }

    /**
     * @return the thumbnail URL, or null when the category has none
     */
    public String getCategoryNameThumbnailPath() {
        return getString("CategoryThumbnailPath");
    }
}
