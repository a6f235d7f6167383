/*
 * Opens a WebSocket to the doll status endpoint, sending headers that identify the user's origin
 * and id, and signs the URL and headers through ParamsHelper with the live salt. Each incoming
 * frame is first read as a MessageHeader, and its code p picks the message class the same bytes
 * are read into a second time. Heartbeats are built from the user's origin.
 */
package qsbk.app.doll.live;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.net.DomainManager;
import qsbk.app.core.net.ParamsHelper;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppManager;
import qsbk.app.core.utils.websocket.BaseWebSocketClient;
import qsbk.app.doll.model.DollUserMessage;
import qsbk.app.doll.model.LiveMessage;
import qsbk.app.doll.model.MessageHeader;
import qsbk.app.doll.model.DollTipMessage;
import qsbk.app.doll.model.DollRechargeMessage;

public class DollStatusClient extends BaseWebSocketClient {

	public static DollStatusClient create() {
		return new DollStatusClient();
	}

	@Override
	public void attach(BaseActivity mActivity) {
		super.attach(mActivity);
	}

	public void connect() {
		// These headers go into convertParams together with the URL, so they are part of what gets
		// signed with LIVE_SALT.
		Map<String, String> headers = new HashMap<>();
		headers.put("encoding", "text");
		headers.put("source", "" + AppManager.getInstance().getUserInfoProvider().getUserOrigin());
		headers.put("source_id", "" + AppManager.getInstance().getUserInfoProvider().getUserId());
		// Swap the default server for the configured live domain, then use the WebSocket scheme
		String websocketUrl = "https://ws-host.example/dollstatus";
		// Only the default host prefix is swapped for the configured doll live domain, and the
		// path is kept.
		if (websocketUrl.startsWith("https://ws-host.example")) {
			websocketUrl = websocketUrl.replace("https://ws-host.example", DomainManager.getDollLiveDomain());
		}
		super.connect(ParamsHelper.convertParams(websocketUrl.replace("http://", "wss://")
				.replace("https://", "wss://"), headers, 0, ParamsHelper.LIVE_SALT));
	}

	@Override
	protected String getTag() {
		return "doll_status";
	}

	@Override
	protected Object parseMessage(byte[] message) {
		LiveMessage liveMessage = null;
		MessageHeader header = mObjectMapper.readValue(message, MessageHeader.class);
		if (header != null) {
			// Only codes 10, 91 and 201 are decoded; any other code, or a null header, makes the
			// method return null.
			switch (header.p) {
				case 10:
					liveMessage = mObjectMapper.readValue(message, DollUserMessage.class);
					break;
                case 91:
                    liveMessage = mObjectMapper.readValue(message, DollTipMessage.class);
                    break;
				case 201:
					liveMessage = mObjectMapper.readValue(message, DollRechargeMessage.class);
					break;
			}
		}
		return liveMessage;
	}

	@Override
	protected Object createHeartBeatMessage() {
		return LiveMessage.createHeartBeatMessage(AppManager.getInstance().getUserInfoProvider().getUserOrigin());
	}
}
