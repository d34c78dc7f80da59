/*
 * Shared base for the mode holders, which store modes as lists of enum ordinals; these helpers
 * treat a null or empty list as having no modes. The enums below define those ordinals, so
 * reordering their constants changes what every stored list means.
 */
package mobi.cylerix.cameraGL.main.modes;

import java.util.List;

public class CameraModes
{
    protected boolean isInModesList(List<Integer> modesList, Enum enumm)
    {
        return (modesList != null && modesList.size() > 0 && enumm != null && modesList.contains(enumm.ordinal()));
    }

    protected boolean isModes(List<Integer> modesList)
    {
        return (modesList != null && modesList.size() > 0);
    }

//  ENUMS

    public enum Direction
    {
        Any,
        Front,
        Back,
        External
    }

    public enum Flash
    {
        Off,
        On,
        Auto,
        RedEyes
    }

    public enum Focus
    {
        Off,
        Picture, // on preview
        Video, // on preview
        Auto, // on picture taking
        Edof,
        Macro
    }

    public enum Mode
    {
        Photo,
        Video
    }
}
