/*
 * Defines the shared mode enums and list checks. Subclass mode lists hold enum ordinals, so
 * membership is tested by ordinal.
 */
package mobi.cylerix.camera.modes;

import java.util.List;

public class CameraModes {
    public enum Direction { Any, Front, Back, External }
    public enum Flash { Off, On, Auto, RedEyes }
    public enum Focus { Off, Picture, Video, Auto, Fixed, Infinity, Edof, Macro }
    public enum Mode { Photo, Video }

    /**
     * False for a null or empty list or a null value.
     */
    protected boolean isInModesList(List<Integer> list, Enum anum) {
        return list != null && list.size() > 0 && anum != null && list.contains(anum.ordinal());
    }

    protected boolean isModes(List<Integer> list) {
        return list != null && list.size() > 0;
    }
}
