package com.ge.commonframework.https.jsonstructure.scantocook.reciperesult;

import java.util.ArrayList;

/**
 * A recipe picture, in each of its sizes.
 */
public class Media {
    public ArrayList<Size> sizes = new ArrayList<>();

    public static class Size {
        public String internalMediaUrl;
    }
}
