/*
 * Holds a fixed set of editor tools with their icons and tracks which are selected, shared through
 * a lazily created instance. Select and deselect calls find a tool by its type, and
 * notifyObservers delivers an argument-less update to each registered observer once a change has
 * been flagged.
 */
package mobi.cylerix.photoweather.storage;

import java.util.ArrayList;
import java.util.List;

import mobi.cylerix.photoweather.R;
import mobi.cylerix.photoweather.presentation.model.Tool;
import mobi.cylerix.photoweather.presentation.model.ToolType;
import mobi.cylerix.photoweather.util.Observable;

public class ToolsAdapterData extends
  Observable<ToolsAdapterData.Observer, Void> {

  private static ToolsAdapterData instance;

  /**
   * Unsynchronized lazy creation; the constructor is public, so other instances besides this
   * shared one can exist.
   */
  public static ToolsAdapterData getInstance() {
    if (instance == null) {
      instance = new ToolsAdapterData();
    }
    return instance;
  }

  private final List<Tool> toolList = new ArrayList<Tool>();

  /**
   * Constructs a new object.
   */
  public ToolsAdapterData() {
    // One tool per type listed here, in this order; getToolList hands out this same list, not a
    // copy.
    toolList.add(new Tool(ToolType.RESET,
			  R.drawable.ic_close_white_24dp));
    toolList.add(new Tool(ToolType.TEXT,
			  R.drawable.ic_txt_editor_white_24dp));
    toolList.add(new Tool(ToolType.CROP,
			  R.drawable.ic_crop_white_24dp));
    toolList.add(new Tool(ToolType.RATIO,
			  R.drawable.ic_aspect_ratio_white_24dp));
    toolList.add(new Tool(ToolType.BACKGROUND,
			  R.drawable.ic_gradient_white_24dp));
    toolList.add(new Tool(ToolType.COLOR,
			  R.drawable.ic_palette_white_24dp));
    toolList.add(new Tool(ToolType.OPACITY,
			  R.drawable.ic_opacity_white_24dp));
    toolList.add(new Tool(ToolType.FILTER,
			  R.drawable.ic_photo_filter_white_24dp));
    toolList.add(new Tool(ToolType.PERSPECTIVE,
			  R.drawable.ic_perspective_white_24dp));
  }

  public void deselectAll() {
    for (Tool tool : toolList) {
      tool.setSelected(false);
    }
  }

  public void deselectToolByToolType(ToolType toolType) {
    getToolByToolType(toolType).setSelected(false);
  }

  public Tool getToolByToolType(ToolType toolType) {
    for (Tool tool : toolList) {
      if (tool.getType() == toolType) {
	return tool;
      }
    }
    // Reached when no tool has the type, which also makes select and deselect throw for it.
    throw new IllegalArgumentException(
      "ToolsModel doesn't contains tool by toolType " + toolType);
  }

  public List<Tool> getToolList() {
    return toolList;
  }

  @Override
  public void notifyObservers(Void data) {
    Object[] arrLocal;
    // Taking the observer snapshot and clearing the changed flag happen under the lock; the
    // updates run outside it, from last to first, on that snapshot.
    synchronized (this) {
      if (!changed) {
	return;
      }
      arrLocal = obs.toArray();
      clearChanged();
    }
    for (int i = arrLocal.length - 1; i >= 0; i--) {
      ((Observer) arrLocal[i]).update();
    }
  }

  public void selectToolByToolType(ToolType toolType) {
    getToolByToolType(toolType).setSelected(true);
  }

  public interface Observer {
    public void update();
  }
}
