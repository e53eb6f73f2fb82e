package app.talrarel;

/**
 * An enum specifying the size variant, looked up by a 1-based value.
 */
public enum DialogSize {

    NORMAL,
    LARGE;

    /**
     * Values other than 1 or 2 fall back to NORMAL.
     */
    public static DialogSize fromValue(int value)
    {
        switch (value)
        {
            case 1:
            {
                return NORMAL;
            }
            case 2:
            {
                return LARGE;
            }
            default:
            {
                return NORMAL;
            }
        }
    }
}
