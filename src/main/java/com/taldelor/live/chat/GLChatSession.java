/*
 * Runs one chat connection for a room session over a Socket.IO client. Login first fetches the
 * chat server address through GLConfig when none is cached, then calls itself again to open a
 * socket, and onConnected sends the token-based login packet. Socket listener callbacks become Ack
 * replies or ChatObserver events, each posted to the main thread. Member-count and send requests
 * need sessionReady, which only a successful login sets. Each pending Ack is recorded with its
 * reply class so a disconnect can answer it, and a non-null loginCallback separates a first login
 * from later relogin events.
 */
package com.taldelor.live.chat;

import android.os.Handler;
import android.os.Looper;

import com.taldelor.live.chat.packet.GetMemberCountRequest;
import com.taldelor.live.chat.packet.GetMemberCountResponse;
import com.taldelor.live.chat.packet.ReceiveMessageNotify;
import com.taldelor.live.chat.packet.SendMessageRequest;
import com.taldelor.live.chat.packet.SendMessageResponse;
import com.taldelor.live.chat.utils.ChatUrlHelper;
import com.taldelor.live.core.GLConfig;
import com.taldelor.live.core.GLRoomSession;
import com.taldelor.live.core.model.ServerUrl;
import com.taldelor.live.core.socketIO.SocketIOClient;
import com.taldelor.live.core.socketIO.packet.BaseSocketNotify;
import com.taldelor.live.core.socketIO.packet.LoginReq;
import com.taldelor.live.core.socketIO.packet.LogoutReq;
import com.taldelor.live.core.socketIO.packet.PacketFactory;
import com.taldelor.live.core.utils.TaldelorLog;
import com.taldelor.live.core.utils.StatisticManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GLChatSession implements SocketIOClient.Listener {
	static {
		// Registers notify id 2002 once per class load, so incoming notifies with that id are
		// built as ReceiveMessageNotify and handled in onReceiveNotify.
		PacketFactory.addNotifyPacketMapping(2002, ReceiveMessageNotify.class);
	}

	private static final String TAG = GLChatSession.class.getName();
	private StatisticManager statistics;
	private GLRoomSession roomSession;
	private String account;
	private String nickname;

	/**
	 * Bumped each time a server-address lookup starts; the lookup callback captures the value and
	 * drops its result if a newer lookup began in the meantime.
	 */
	private int loginGeneration = 0;
	/**
	 * While this is empty, login looks up an address first; logout clears it, so the next login
	 * repeats the lookup.
	 */
	private String chatServerUrl;
	/**
	 * Holds the caller's Ack until the login is answered, then becomes null. While it is non-null,
	 * socket events are reported to it; while it is null, they go to observers as relogin or
	 * disconnect events.
	 */
	private Ack<LoginAck> loginCallback;
	private SocketIOClient socketClient;
	/**
	 * Set true only when the server accepts the login packet; while false, getRoomMemberCount and
	 * sendMessage answer NOT_LOGIN without sending anything.
	 */
	private boolean sessionReady = false;
	private boolean loginInProgress = false;
	private boolean loggedIn = false;
	/**
	 * Reset to 0 by login and raised by onConnected and by each swallowed connect failure or
	 * disconnect; those failures stay silent until it reaches 10.
	 */
	private int connectAttempts = 0;

	private final List<ChatObserver> observers;
	/**
	 * Maps each outstanding Ack to the Data subclass used for its reply, so failPendingAcks can
	 * build one reflectively.
	 */
	private final Map<Ack<?>, Class> pendingAcks = new HashMap<Ack<?>, Class>();

	/**
	 * Static, so it is shared by every session; each reply and observer call is posted here to run
	 * on the main looper.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	public GLChatSession(GLRoomSession roomSession) {
		this.roomSession = roomSession;
		this.statistics = new StatisticManager(roomSession);
		observers = new ArrayList<ChatObserver>();
	}

	public GLRoomSession getRoomSession() {
		return roomSession;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAccount() {
		return account;
	}

	/**
	 * A missing or invalid room session gets VERIFY_FAILED posted and nothing starts. Otherwise
	 * the result arrives later through the listener callbacks; after release, roomSession is null,
	 * so every login takes this path.
	 */
	public void login(final Ack<LoginAck> callback) {
		if (roomSession == null || !roomSession.isValid()) {
			if (callback != null) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						LoginAck ack = new LoginAck();
						ack.setCode(Code.VERIFY_FAILED);
						callback.ack(ack);
					}
				});
			}
			return;
		}

		try {
			TaldelorLog.d(TAG, "start login");
			loginInProgress = true;
			connectAttempts = 0;
			loginCallback = callback;

			// Suppress the login ack
			if (loginCallback == null) {
				// A no-op Ack keeps loginCallback non-null, so the socket events that follow are
				// treated as this login and not as relogin events.
				loginCallback = new Ack<LoginAck>() {
					@Override
					public void ack(LoginAck data) {
						// Do nothing
					}
				};
			}

			// On the re-entered call the address is already set, so this branch is skipped and
			// connectAttempts is reset to 0 a second time.
			if (ChatUrlHelper.isEmpty(chatServerUrl)) {
				loginGeneration++;
				GLConfig.getServerUrl(new GLConfig.Callback<ServerUrl>() {
					// Captured when the lookup starts; comparing it with loginGeneration later
					// detects a superseded attempt.
					int generation = loginGeneration;

					@Override
					public void onCallback(ServerUrl data, int code) {
						// Ignore results of an outdated login attempt
						if (loginInProgress && generation == loginGeneration) {
							if (data == null) {
								LoginAck loginAck = new LoginAck();
								loginAck.setCode(Code.GET_SERVER_URL_FAILED);
								loginCallback.ack(loginAck);
								loginCallback = null;
							} else {
								chatServerUrl = data.getChatWebServerUrl();
								TaldelorLog.d(TAG, "use new url : " + chatServerUrl);
								// Re-enters login with the same callback; the address is now set,
								// so the second pass opens the socket.
								login(loginCallback);
							}
						}
					}
				});
			} else {
				// Any previous client is disconnected and dropped before a new one is created for
				// the cached address.
				if (socketClient != null) {
					socketClient.disconnect();
					socketClient = null;
				}
				socketClient = new SocketIOClient(chatServerUrl);
				socketClient.setListener(this);
				// Connect timing started here is ended in onConnected on success or in
				// onConnectFailed on failure.
				statistics.beginLoadTimeStatistic(StatisticManager.LOAD_TYPE_SOCKET_CONNECT, chatServerUrl);
				socketClient.connect();
				TaldelorLog.d(TAG, "start connect");
			}
		} catch (Exception e) {
			e.printStackTrace();
			loginInProgress = false;
			// Copied to a local before the field is cleared, because the posted Runnable runs
			// later.
			final Ack<LoginAck> failed = loginCallback;
			loginCallback = null;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					LoginAck ack = new LoginAck();
					ack.setCode(Code.FAILED);
					failed.ack(ack);
				}
			});
		}
	}

	/**
	 * Sends the logout packet without a callback, then clears the address and identity. It leaves
	 * loginCallback and pendingAcks unchanged.
	 */
	public void logout() {
		if (socketClient != null) {
			socketClient.emitPacket(new LogoutReq(), null);
			socketClient.disconnect();
			socketClient = null;
		}

		synchronized (this) {
			sessionReady = false;
			loggedIn = false;
			loginInProgress = false;
			chatServerUrl = null;
			nickname = null;
			account = null;
		}
	}

	/**
	 * Drops observers, pending Acks and the room session, so later logins fail with VERIFY_FAILED.
	 */
	public void release() {
		logout();
		observers.clear();
		pendingAcks.clear();
		roomSession = null;
		loginCallback = null;
		if (statistics != null) {
			statistics.teardown();
		}
		statistics = null;
	}

	private void removePendingAck(Ack<?> callback) {
		synchronized (pendingAcks) {
			if (pendingAcks.containsKey(callback)) {
				pendingAcks.remove(callback);
			}
		}
	}

	/**
	 * A null callback is not recorded, so requests without a callback are never answered on
	 * disconnect; an Ack already present is not added twice.
	 */
	private void addPendingAck(Ack<?> callback, Class<? extends Data> clazz) {
		synchronized (pendingAcks) {
			if (callback != null && !pendingAcks.containsKey(callback)) {
				pendingAcks.put(callback, clazz);
			}
		}
	}

	/**
	 * On the main thread, builds a reply of each recorded class through its no-argument
	 * constructor, sets NETWORK_DISCONNECT, delivers it, and then empties the map.
	 */
	private void failPendingAcks() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (pendingAcks) {
					for (Ack callback : pendingAcks.keySet()) {
						Class clazz = pendingAcks.get(callback);
						Data ack = null;
						try {
							ack = (Data) clazz.newInstance();
						} catch (InstantiationException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
						ack.setCode(Code.NETWORK_DISCONNECT);
						callback.ack(ack);
					}
					pendingAcks.clear();
				}
			}
		});
	}

	/**
	 * The ready check runs under the session lock. On either outcome, the pending entry is removed
	 * on the main thread before the reply is sent, so a later disconnect does not answer the same
	 * Ack again.
	 */
	public void getRoomMemberCount(final Ack<GetMemberCountAck> callback) {
		synchronized (this) {
			if (!sessionReady) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							GetMemberCountAck ack = new GetMemberCountAck();
							ack.setCode(Code.NOT_LOGIN);
							callback.ack(ack);
						}
					}
				});
				return;
			}
		}

		addPendingAck(callback, GetMemberCountAck.class);
		GetMemberCountRequest request = new GetMemberCountRequest();
		socketClient.emitPacket(request, new SocketIOClient.SocketClientCallback<GetMemberCountResponse>() {
			@Override
			public void onSuccess(SocketIOClient client, final GetMemberCountResponse response) {
				// With no callback, nothing is posted, and nothing was recorded as pending either.
				if (callback != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							removePendingAck(callback);
							GetMemberCountAck ack = new GetMemberCountAck();
							ack.setCode(Code.SUCCESS);
							ack.setCount(response.getCount());
							callback.ack(ack);
						}
					});
				}
			}

			@Override
			public void onFailure(SocketIOClient client, final int code, final String message) {
				if (callback != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							removePendingAck(callback);
							GetMemberCountAck ack = new GetMemberCountAck();
							// The socket client's error code is passed through unchanged; the
							// message text is dropped.
							ack.setCode(code);
							callback.ack(ack);
						}
					});
				}
			}
		});
	}

	/**
	 * Copies extra, receiver id, text and type from msg into the request; the success reply
	 * carries only SUCCESS, with no response fields.
	 */
	public void sendMessage(final Message msg, final Ack<SendMsgAck> callback) {
		synchronized (this) {
			if (!sessionReady) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							SendMsgAck ack = new SendMsgAck();
							ack.setCode(Code.NOT_LOGIN);
							callback.ack(ack);
						}
					}
				});
				return;
			}
		}
		addPendingAck(callback, SendMsgAck.class);
		SendMessageRequest request = new SendMessageRequest();
		request.setExtra(msg.getExtra());
		request.setRecvId(msg.getRecvId());
		request.setText(msg.getText());
		request.setMessageType(msg.getMessageType());
		socketClient.emitPacket(request, new SocketIOClient.SocketClientCallback<SendMessageResponse>() {
			@Override
			public void onSuccess(SocketIOClient client, final SendMessageResponse response) {
				if (callback != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							removePendingAck(callback);
							SendMsgAck ack = new SendMsgAck();
							ack.setCode(Code.SUCCESS);
							callback.ack(ack);
						}
					});
				}
			}

			@Override
			public void onFailure(SocketIOClient client, final int code, final String message) {
				if (callback != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							removePendingAck(callback);
							SendMsgAck ack = new SendMsgAck();
							ack.setCode(code);
							callback.ack(ack);
						}
					});
				}
			}
		});
	}

	/**
	 * sendText and sendNotify only wrap the text in the matching Message subclass and delegate to
	 * sendMessage.
	 */
	public void sendText(String text, Ack<SendMsgAck> callback) {
		TextMessage msg = new TextMessage();
		msg.setText(text);
		sendMessage(msg, callback);
	}

	public void sendNotify(String text, Ack<SendMsgAck> callback) {
		NotifyMessage msg = new NotifyMessage();
		msg.setText(text);
		sendMessage(msg, callback);
	}

	/**
	 * Each time the client reports a connection, sends a login packet carrying the room session's
	 * access token; the outcome goes either to the caller's login Ack or to the observers.
	 */
	@Override
	public void onConnected(SocketIOClient client) {
		TaldelorLog.d(TAG, "connect success");
		connectAttempts++;
		LoginReq req = new LoginReq();
		req.token = roomSession.getAuthToken().getAccessToken();
		statistics.endLoadTimeStatistic(StatisticManager.LOAD_TYPE_SOCKET_CONNECT, chatServerUrl, true);
		statistics.beginLoadTimeStatistic(StatisticManager.LOAD_TYPE_SOCKET_LOGIN, chatServerUrl);
		socketClient.emitPacket(req, new SocketIOClient.SocketClientCallback<com.taldelor.live.core.socketIO.packet.LoginAck>() {
			@Override
			public void onSuccess(SocketIOClient client, final com.taldelor.live.core.socketIO.packet.LoginAck ack) {
				statistics.endLoadTimeStatistic(StatisticManager.LOAD_TYPE_SOCKET_LOGIN, chatServerUrl, true);
				// Set before the post, so requests made from the success callback are already
				// accepted.
				sessionReady = true;
				loggedIn = true;
				nickname = ack.getNickname();
				account = ack.getAccount();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A non-null loginCallback means this is the caller's login; otherwise the
						// successful login is reported as onReloginSuccess.
						if (loggedIn && loginCallback != null) {
							LoginAck loginAck = new LoginAck();
							loginAck.setCode(Code.SUCCESS);
							loginAck.setAccount(account);
							loginAck.setNickname(nickname);
							loginCallback.ack(loginAck);
							loginCallback = null;
						} else {
							synchronized (observers) {
								for (ChatObserver observer : observers) {
									observer.onReloginSuccess(GLChatSession.this);
								}
							}
						}
					}
				});
			}

			@Override
			public void onFailure(SocketIOClient client, final int code, final String message) {
				statistics.endLoadTimeStatistic(StatisticManager.LOAD_TYPE_SOCKET_LOGIN, chatServerUrl, false);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A failed first login hands the server's code to the caller and then logs
						// out; with no pending login, observers get onReloginFailed.
						if (loginCallback != null) {
							LoginAck ack = new LoginAck();
							ack.setCode(code);
							loginCallback.ack(ack);
							loginCallback = null;
							logout();
						} else {
							synchronized (observers) {
								for (ChatObserver observer : observers) {
									observer.onReloginFailed(GLChatSession.this);
								}
							}
						}
					}
				});
			}
		});
	}

	@Override
	public void onConnectFailed(SocketIOClient client) {
		sessionReady = false;
		TaldelorLog.d(TAG, "connect error");
		statistics.endLoadTimeStatistic(StatisticManager.LOAD_TYPE_SOCKET_CONNECT, chatServerUrl, false);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (loginCallback != null) {
					synchronized (GLChatSession.this) {
						// Answers when already logged in or when the count has reached 10;
						// otherwise the count grows and the code waits for the next event.
						// Example: starting from 0 with no connection, ten failures raise it to 10
						// silently, and the eleventh answers NETWORK_DISCONNECT.
						if (loggedIn || connectAttempts >= 10) {
							LoginAck ack = new LoginAck();
							ack.setCode(Code.NETWORK_DISCONNECT);
							loginCallback.ack(ack);
							loginCallback = null;
							logout();
						} else {
							connectAttempts++;
							return;
						}
					}
				} else {
					synchronized (observers) {
						for (ChatObserver observer : observers) {
							observer.onReloginFailed(GLChatSession.this);
						}
					}
				}
			}
		});
	}

	@Override
	public void onReconnectError(SocketIOClient client, String errorMessage) {

	}

	@Override
	public void onReconnecting(SocketIOClient client) {
		// Observers hear onRelogining only after a login has succeeded, because logout clears
		// loggedIn.
		TaldelorLog.d(TAG, "reconnect");
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (observers) {
					if (loggedIn) {
						for (ChatObserver observer : observers) {
							observer.onRelogining(GLChatSession.this);
						}
					}
				}
			}
		});
	}

	@Override
	public void onDisconnected(SocketIOClient client, String errorMessage) {
		TaldelorLog.d(TAG, "disconnect");
		// Pending Acks are failed before readiness is cleared; requests made afterwards get
		// NOT_LOGIN.
		failPendingAcks();
		sessionReady = false;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (loginCallback != null) {
					synchronized (GLChatSession.this) {
						// Same give-up rule as onConnectFailed, but with no pending login,
						// observers get onDisconnected instead of onReloginFailed.
						if (loggedIn || connectAttempts >= 10) {
							LoginAck ack = new LoginAck();
							ack.setCode(Code.NETWORK_DISCONNECT);
							loginCallback.ack(ack);
							loginCallback = null;
							logout();
						} else {
							connectAttempts++;
							return;
						}
					}
				} else {
					synchronized (observers) {
						for (ChatObserver observer : observers) {
							observer.onDisconnected(GLChatSession.this);
						}
					}
				}
			}
		});
	}

	@Override
	public void onForceLogout(SocketIOClient client) {
		// Only notifies observers; this session's state and socket are left as they are.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (observers) {
					for (ChatObserver observer : observers) {
						observer.onForceLogout(GLChatSession.this);
					}
				}
			}
		});
	}

	@Override
	public void onReceiveNotify(SocketIOClient client, BaseSocketNotify notify) {
		TaldelorLog.d(TAG, "on new msg");
		// Only chat-message notifies are handled, and toMessage drops types other than TEXT and
		// NOTIFY.
		if (notify instanceof ReceiveMessageNotify) {
			final Message msg = toMessage((ReceiveMessageNotify) notify);
			if (msg != null) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (observers) {
							for (ChatObserver observer : observers) {
								observer.onReceiveMessage(GLChatSession.this, msg);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Duplicates are ignored, so each observer is called at most once per event.
	 */
	public void addObserver(ChatObserver observer) {
		synchronized (observers) {
			if (!observers.contains(observer)) {
				observers.add(observer);
			}
		}
	}

	public void removeObserver(ChatObserver observer) {
		synchronized (observers) {
			// Null or unknown observers are ignored.
			if (observer != null && observers.contains(observer)) {
				observers.remove(observer);
			}
		}
	}

	/**
	 * Receiver fields come from this session's own account and nickname, and sender fields come
	 * from the notify; a null result means the message is not delivered.
	 */
	private Message toMessage(ReceiveMessageNotify notify) {
		Message msg;
		switch (notify.getMessageType()) {
			case Message.TEXT:
				msg = new TextMessage();
				break;
			case Message.NOTIFY:
				msg = new NotifyMessage();
				break;
			default:
				return null;
		}
		msg.setText(notify.getText());
		msg.setExtra(notify.getExtra());
		msg.setRecvId(account);
		msg.setRecvNickname(nickname);
		msg.setSenderId(notify.getSenderId());
		msg.setSenderNickname(notify.getSenderNickname());
		return msg;
	}
}
