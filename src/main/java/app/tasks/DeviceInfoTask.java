/*
 * Answers a message in one of two ways, chosen by the mode given at construction. Mode 0 echoes
 * the message data back. Any other mode gathers device information into one merged JSON object and
 * posts it in a `DispatchTask` with code 17. The base information is always included. Primary and
 * secondary information are added directly when their loaders have finished, and are otherwise
 * fetched through queued `ValueCallable` tasks.
 */
package app.tasks;

import json.JsonUtils;
import ad.dispatch.DispatchTask;
import services.ServiceLocator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DeviceInfoTask implements Runnable {
    public final AdMessage callback;
    public final int mode;
    public DeviceInfoTask(AdMessage callback1, int type) {
        this.mode = type;
        this.callback = callback1;
    }

    @Override
    public void run() { switch (this.mode) {
        case 0:{
    AdMessage adMessage2 = this.callback;
    // Mode 0 replies with the message's own data, so the sender gets its payload back unchanged.
    adMessage2.createReply(adMessage2.data).send();
        return;
    } default:{
    ClickListener clickListener = ServiceLocator.get().getDeviceInfo();
        JsonData baseInfo = clickListener.getBaseInfo();
        // The singleton list is copied into an `ArrayList` so that the later add calls work, since
        // `singletonList` on its own is immutable.
        List<JsonData> infoList = new ArrayList<>(Collections.singletonList(baseInfo));
        TaskQueue queue = new TaskQueue(0);
        // Loaders that are not done yet are queued and waited on for up to 2000 ms each
        FragmentComponentBuilder primaryLoader = (FragmentComponentBuilder)
          clickListener.primaryLoader;
        if (primaryLoader.done) {
            infoList.add(clickListener.getPrimaryInfo());
        } else {
            queue.add(new ValueCallable(
              clickListener, 2000L,
              0));
        }
        FragmentComponentBuilder secondaryLoader = (FragmentComponentBuilder)
          clickListener.secondaryLoader;
        if (secondaryLoader.done) {
          infoList.add(clickListener.getSecondaryInfo());
        } else {
          queue.add(new ValueCallable(clickListener,
            2000L, 1));
        }
        // Queued results are appended after the ready ones. If only secondary was done, the list
        // order is base, secondary, primary.
        if (!queue.tasks.isEmpty()) {
          infoList.addAll(queue.runAll());
        }
        JsonData mergedAIClientInfo = JsonUtils.merge(
          infoList.toArray(new JsonData[0]));
        CommonUtils.post(
          new DispatchTask(this, false,
            mergedAIClientInfo, 17));
    } } }
}
