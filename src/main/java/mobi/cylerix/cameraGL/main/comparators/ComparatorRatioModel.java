/*
 * Orders RatioModel entries by pixel area (width times height), largest first; equal areas compare
 * as 0.
 */
package mobi.cylerix.cameraGL.main.comparators;

import java.util.Comparator;

import mobi.cylerix.cameraGL.main.model.RatioModel;

public class ComparatorRatioModel implements Comparator<RatioModel>
{
    @Override
    public int compare(RatioModel ratio1, RatioModel ratio2)
    {
        int size1 = ratio1.getWidth() * ratio1.getHeight();
        int size2 = ratio2.getWidth() * ratio2.getHeight();

        // A 1920x1080 model sorts before 1280x720, because the smaller area returns 1.
        if(size1 == size2)
        {
            return 0;
        }
        else if(size1 < size2)
        {
            return 1;
        }
        else
        {
            return -1;
        }
    }
}
