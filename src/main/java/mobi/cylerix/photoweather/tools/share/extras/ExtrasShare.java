package mobi.cylerix.photoweather.tools.share.extras;

import android.content.Intent;

/**
 * Keeps a share-in-progress flag as a boolean extra under a fixed key, read as false when it was
 * never set.
 */
public class ExtrasShare
  extends ExtrasBase
{
  private String mIsShareProcessing;
  
  public ExtrasShare(Intent intent)
  {
    super(intent);
    this.mIsShareProcessing = "share_is_processing";
  }
  
  public boolean getIsShareProcessing()
  {
    return getBoolean(this.mIsShareProcessing, false);
  }
  
  public void setIsShareProcessing(boolean isProcessing)
  {
    setBoolean(this.mIsShareProcessing, isProcessing);
  }
}
