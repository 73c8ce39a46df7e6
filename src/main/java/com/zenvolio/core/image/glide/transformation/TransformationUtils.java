package com.zenvolio.core.image.glide.transformation;

public class TransformationUtils {

    /**
     * The corners that a {@link RoundedCornersTransformation} rounds.
     */
    public enum CornerType {
        ALL, LEFT, TOP
    }
}
