/*
 * Live-room WebSocket client that decodes each frame in two passes: a MessageHeader read picks the
 * code p, then the same bytes are read again into the matching message class, and unknown codes
 * fall back to DollCommonMessage. After decoding, it expands relative image paths into full URLs
 * using the template map given to attach; a tip's content image and every message's user avatar go
 * through this step. The caller supplies the connection URL, and heartbeats carry the user's
 * origin.
 */
package qsbk.app.doll.live;

import android.text.TextUtils;

import java.util.Map;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppManager;
import qsbk.app.core.utils.websocket.BaseWebSocketClient;
import qsbk.app.doll.model.MessageContentTemplate;
import qsbk.app.doll.model.DollUserMessage;
import qsbk.app.doll.model.LiveMessage;
import qsbk.app.doll.model.MessageHeader;
import qsbk.app.doll.model.DollRoomMessage;
import qsbk.app.doll.model.DollNoticeMessage;
import qsbk.app.doll.model.DollOnlineMessage;
import qsbk.app.doll.model.DollResultMessage;
import qsbk.app.doll.model.DollStateMessage;
import qsbk.app.doll.model.DollSignMessage;
import qsbk.app.doll.model.DollRankMessage;
import qsbk.app.doll.model.DollBaseMessage;
import qsbk.app.doll.model.DollCommonMessage;
import qsbk.app.doll.model.DollWinMessage;
import qsbk.app.doll.model.DollBroadcastMessage;
import qsbk.app.doll.model.DollLotteryMessage;
import qsbk.app.doll.model.DollGiftMessage;
import qsbk.app.doll.model.DollTipMessage;
import qsbk.app.live.model.GameBetMessage;
import qsbk.app.live.model.GameDataMessage;

public class LiveSocketClient extends BaseWebSocketClient {

	/**
	 * Maps a template key to a base URL whose "$" marks where the path goes. Only attach(activity,
	 * map) sets it, and parseMessage reads it for every message with an avatar, so that attach has
	 * to run before frames arrive.
	 */
	protected Map<String, String> mImageTemplateMap;

	public static LiveSocketClient create() {
		return new LiveSocketClient();
	}

	public void attach(BaseActivity activity, Map<String, String> imageTemplateMap) {
		super.attach(activity);
		mImageTemplateMap = imageTemplateMap;
	}

	@Override
	public void connect(String url) {
		super.connect(url);
	}

	@Override
	protected String getTag() {
		return "live";
	}

	@Override
	protected Object parseMessage(byte[] message) {
		LiveMessage liveMessage = null;
		MessageHeader header = mObjectMapper.readValue(message, MessageHeader.class);
		if (header != null) {
			// Grouped labels share one class; for example, codes 21 and 51 both decode as
			// DollResultMessage, and 86 to 88 as DollLotteryMessage.
			switch (header.p) {
				case 5:
				case 7:
				case 8:
				case 12:
				case 17:
				case 18:
				case 23:
				case 25:
				case 27:
				case 28:
					liveMessage = mObjectMapper.readValue(message, DollCommonMessage.class);
					break;
				case 13:
					liveMessage = mObjectMapper.readValue(message, DollStateMessage.class);
					break;
				case 9:
					liveMessage = mObjectMapper.readValue(message, DollOnlineMessage.class);
					break;
				case 10:
					liveMessage = mObjectMapper.readValue(message, DollUserMessage.class);
					break;
				case 11:
					liveMessage = mObjectMapper.readValue(message, DollRoomMessage.class);
					break;
				case 21:
				case 51:
					liveMessage = mObjectMapper.readValue(message, DollResultMessage.class);
					break;
				case 1:
					liveMessage = mObjectMapper.readValue(message, DollBaseMessage.class);
					break;
				case 19:
					liveMessage = mObjectMapper.readValue(message, DollWinMessage.class);
					break;
				case 85:
					liveMessage = mObjectMapper.readValue(message, DollGiftMessage.class);
					break;
                case 89:
                    liveMessage = mObjectMapper.readValue(message, DollBroadcastMessage.class);
                    break;
				case 86:
				case 87:
				case 88:
					liveMessage = mObjectMapper.readValue(message, DollLotteryMessage.class);
					break;
				case 22:
					liveMessage = mObjectMapper.readValue(message, DollNoticeMessage.class);
					break;
				case 24:
					liveMessage = mObjectMapper.readValue(message, DollRankMessage.class);
					break;
				case 14:
					liveMessage = mObjectMapper.readValue(message, DollSignMessage.class);
					break;
				case 42:
				case 43:
				case 44:
				case 45:
				case 49:
					liveMessage = mObjectMapper.readValue(message, GameDataMessage.class);
					break;
				case 46:
				case 47:
					liveMessage = mObjectMapper.readValue(message, GameBetMessage.class);
					break;
                case 91:
                    liveMessage = mObjectMapper.readValue(message, DollTipMessage.class);
                    // Expand the image template: "$" in the template stands for the path
                    MessageContentTemplate contentTemplate = liveMessage == null ? null : (MessageContentTemplate) liveMessage.getLiveMessageContent();
                    if (contentTemplate != null &&!TextUtils.isEmpty(contentTemplate.t) && !TextUtils.isEmpty(contentTemplate.p)) {
                        String baseUrl = mImageTemplateMap.get(contentTemplate.t);
                        if (!TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(contentTemplate.p)) {
                            // With base URL "img/$.png" and p "ab", p becomes "img/ab.png"; the
                            // content object is updated in place, and an unknown key leaves p
                            // unchanged.
                            contentTemplate.p = baseUrl.replace("$", contentTemplate.p);
                        }
                    }
                    break;
				default:
					// Any code not listed still yields a DollCommonMessage rather than null, so
					// new server codes reach the handler with common fields.
					liveMessage = mObjectMapper.readValue(message, DollCommonMessage.class);
					break;
			}
			// A failed decode stops here; otherwise the avatar is expanded the same way, keyed by
			// the message's avatar template, and left as-is when no base URL matches.
			if (liveMessage == null) return null;
			if (!TextUtils.isEmpty(liveMessage.getUserAvatar())) {
				String baseUrl = mImageTemplateMap.get(liveMessage.getUserAvatarTemplate());
				if (!TextUtils.isEmpty(baseUrl)) {
					liveMessage.setUserAvatar(baseUrl.replace("$", liveMessage.getUserAvatar()));
				}
			}
		}
		return liveMessage;
	}

	@Override
	protected boolean isIgnorableMessage(Object message) {
		// Any MessageHeader whose p is not 1 counts as ignorable; every other object defers to the
		// base class rule.
		if (message instanceof MessageHeader) {
			return ((MessageHeader) message).p != 1;
		}
		return super.isIgnorableMessage(message);
	}

	@Override
	protected Object createHeartBeatMessage() {
		// Built from the user's origin, the same value the status client uses for its heartbeat.
		return LiveMessage.createHeartBeatMessage(AppManager.getInstance().getUserInfoProvider().getUserOrigin());
	}
}
