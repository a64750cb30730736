package de.cyreno.android.libs.clientbackend.shiny.user;

import android.app.Application;
import android.text.TextUtils;

import de.cyreno.android.libs.clientbackend.R;
import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiConnector;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.api.calls.DeleteAccountCall;
import de.cyreno.android.libs.clientbackend.shiny.api.calls.LoginCall;
import de.cyreno.android.libs.clientbackend.shiny.api.calls.LogoutCall;
import de.cyreno.android.libs.clientbackend.shiny.api.calls.MyCurrentSessionCall;
import de.cyreno.android.libs.clientbackend.shiny.api.calls.PasswordRecoveryCall;
import de.cyreno.android.libs.clientbackend.shiny.api.calls.RequestActivationEmailCall;
import de.cyreno.android.libs.clientbackend.shiny.api.errors.UserLoginExpiredException;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.data.CFUserBasicInfo;
import de.cyreno.android.libs.clientbackend.shiny.helper.data.FeatureMatrixManager;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.FailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;
import de.cyreno.android.libs.clientbackend.shiny.helper.system.SessionManager;
import de.cyreno.android.libs.clientbackend.shiny.models.adapters.AbstractCFModelAdapter;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFFeatureMatrixModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.user.CFActingUserInfoModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.user.CFUserModel;
import de.cyreno.android.libs.clientbackend.shiny.user.manager.InformationManger;
import de.cyreno.android.libs.clientbackend.shiny.user.manager.SocialMediaServicesManager;
import de.cyreno.android.libs.clientbackend.shiny.user.manager.UserPreferencesManager;
import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.jdeferred.AlwaysCallback;
import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.impl.DeferredObject;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;

public final class CFActingUser extends AbstractCFModelAdapter<CFUserModel> {
	private static Application applicationContext = null;

	public static final EventBus EVENT_BUS = new EventBus();
	private CFActingUserInfoModel specialUserInfo;
	private LogoutListener logoutListener;

	private CFActingUser(CFUserModel model) {
		super(model);
	}

	/********************** Creation Methods and Members ****************************/
	public static Promise<CFActingUser, Exception, Void> createFromCurrentSession() {
		// The deferred stays private. Callers only receive its promise.
		final Deferred<CFActingUser, Exception, Void> user_creation_dfd = new DeferredObject<CFActingUser, Exception, Void>();
		String sessionkey = new SessionManager(applicationContext).getSessionKey();

		// The session call below carries this key, so it must be set before the request is made.
		ApiConnector.setSessionkey(sessionkey);      // we will use this key from now on

		// request backend for session informations
		Promise<ApiHttpResponse, Exception, Void> api_request = new MyCurrentSessionCall().get();
		// wait for the response
		api_request.done(new DoneCallback<ApiHttpResponse>() {
			@Override
			public void onDone(ApiHttpResponse response) {
				// and parse the JSON response
				final JsonNode response_json = response.getContent();
				final MyCurrentSessionCall.MyCurrentSessionData data = JSONUtils.parseJsonObject(response_json, MyCurrentSessionCall.MyCurrentSessionData.class);

				// if backend returned another session ID, store it, unless a login stored its key
				// while this check ran: the answer is then about the older key
				SessionManager sessionManager = new SessionManager(applicationContext);
				synchronized (SessionManager.class) {
					if (TextUtils.equals(sessionManager.getSessionKey(), sessionkey)) {
						sessionManager.setSessionKey(data.session_key);
					}
				}

				// A response without user_id means the session is no longer valid. The rejection
				// carries the whole response so callers can inspect it.
				if (data.user_id == null) {
					// we've got an "empty" session response, seems like the session was expired. Reject, but return the response
					user_creation_dfd.reject(new UserLoginExpiredException(response));
				} else {
					// all fine, get the user object
					final Promise<CFUserModel, Exception, Void> user_data_request = CacheController.getInstance().get(CFUserModel.class, String.valueOf(data.user_id));
					user_data_request.done(
							new DoneCallback<CFUserModel>() {
								@Override
								public void onDone(CFUserModel cfUserModel) {
									final CFActingUser actingUser = new CFActingUser(cfUserModel);
									List<Promise> additionalInfo = new ArrayList<Promise>();

									additionalInfo.add(actingUser.fetchSpecialInfo());
									additionalInfo.add(FeatureMatrixManager.updateFeatureMatrix(applicationContext));

									// This waits for both the special info and the feature matrix.
									// It resolves only when both succeed and fails on the first
									// rejection, which is why the fail callback receives a
									// OneReject.
									new DefaultDeferredManager().when(additionalInfo.toArray(new Promise[additionalInfo.size()]))
											.done(new DoneCallback<MultipleResults>() {
												@Override
												public void onDone(MultipleResults results) {
													final HashMap<String, String> params = new HashMap<String, String>();
													params.put("user_id", actingUser.getModel().getData().getUser_id());

													CFTrackingHub.logEvent(applicationContext, R.array.user_logged_in, params);

													// The promise is resolved before the event is
													// posted, so promise callbacks run before any bus
													// subscriber hears about the login.
													user_creation_dfd.resolve(actingUser);
													EVENT_BUS.post(new UserLoginEvent(actingUser.getModel()));
												}
											}).fail(new FailCallback<OneReject>() {
										@Override
										public void onFail(OneReject oneReject) {
											// The logout is started but not awaited, so the
											// rejection below happens at once, while the logout
											// request is still running.
											if (oneReject.getReject() instanceof UserLoginExpiredException) {
												// user login expired, so log out
												actingUser.logout();
											}
											// Both joined promises are typed with Exception as
											// their failure type, which is what makes this cast
											// hold.
											user_creation_dfd.reject((Exception) oneReject.getReject());
										}
									});
								}
							}
					).fail(new FailCallback<Exception>() {
						@Override
						public void onFail(Exception e) {
							user_creation_dfd.reject(e);
						}
					});
				}
			}
		}).fail(new FailCallback<Exception>() {
			@Override
			public void onFail(Exception e) {
				user_creation_dfd.reject(e);
			}
		});

		// return only the promise, so outside access is limited to read-only access
		return user_creation_dfd.promise();
	}

	public static Promise<CFActingUser, Exception, Void> createFromLogin(String login, String pass) {
		final Deferred<CFActingUser, Exception, Void> user_creation_dfd = new DeferredObject<CFActingUser, Exception, Void>();

		// create the login call and start the request
		Promise<ApiHttpResponse, Exception, Void> login_request = new LoginCall(login, pass).get();
		login_request.done(
				new DoneCallback<ApiHttpResponse>() {
					@Override
					public void onDone(ApiHttpResponse response) {
						// extract the session key
						LoginCall.LoginData data = JSONUtils.parseJsonObject(response.getContent(), LoginCall.LoginData.class);

						// use the session key
						new SessionManager(applicationContext).setSessionKey(data.session_key);

						// now get all other user informations from the current session
						Promise<CFActingUser, Exception, Void> user_request = createFromCurrentSession();
						user_request.done(new DoneCallback<CFActingUser>() {
							@Override
							public void onDone(CFActingUser cfActingUser) {
								user_creation_dfd.resolve(cfActingUser);
							}
						}).fail(new FailCallback<Exception>() {
							@Override
							public void onFail(Exception e) {
								user_creation_dfd.reject(e);
							}
						});
					}
				}
		).fail(new FailCallback<Exception>() {
			@Override
			public void onFail(Exception e) {
				user_creation_dfd.reject(e);
			}
		});

		// return only the promise, so outside access is limited to read-only access
		return user_creation_dfd.promise();
	}

	/** sets the application context used for the session, tracking and preferences. Must be set before any of the calls above are used.
	 *
	 * @param applicationContext your application context
	 */
	public static void setApplicationContext(Application applicationContext) {
		// This is static and shared by every instance and every static call. Until it is set, a
		// null context is passed to SessionManager, FeatureMatrixManager and tracking.
		CFActingUser.applicationContext = applicationContext;
	}

	public static Promise<Void, Exception, Void> passwordRecovery(String email) {
		final SimpleDeferred dfd = new SimpleDeferred();
		final Promise<ApiHttpResponse, Exception, Void> promise = new PasswordRecoveryCall(email).get();
		promise.done(new DoneCallback<ApiHttpResponse>() {
			@Override
			public void onDone(final ApiHttpResponse apiHttpResponse) {
				// The response body is ignored. Success only means the request did not fail.
				dfd.resolve();
			}
		}).fail(new FailDelegation<Exception>(dfd));

		return dfd.promise();
	}

	public static Promise<Void, Exception, Void> requestActivation(String email) {
		final SimpleDeferred dfd = new SimpleDeferred();
		final Promise<ApiHttpResponse, Exception, Void> promise = new RequestActivationEmailCall(email).get();
		promise.done(new DoneCallback<ApiHttpResponse>() {
			@Override
			public void onDone(final ApiHttpResponse apiHttpResponse) {
				dfd.resolve();
			}
		}).fail(new FailDelegation<Exception>(dfd));

		return dfd.promise();
	}

	/********************** Member Methods **************************/
	public Promise<Void, Exception, Void> logout() {
		final SimpleDeferred logout_dfd = new SimpleDeferred();
		final Promise<ApiHttpResponse, Exception, Void> logout_request = new LogoutCall().get();

		logout_request.done(new DoneCallback<ApiHttpResponse>() {
			@Override
			public void onDone(ApiHttpResponse s) {
				// delete the stored session
				new SessionManager(applicationContext).setSessionKey(null);
				if (logoutListener != null) {
					logoutListener.onLogout();
				}
				// The listener runs first, and then the feature matrix is refreshed for the
				// logged-out state. Because this is an "always" callback, the logout resolves even
				// if the refresh fails.
				FeatureMatrixManager.updateFeatureMatrix(applicationContext).always(new AlwaysCallback<CFFeatureMatrixModel, Exception>() {
					@Override
					public void onAlways(Promise.State state, CFFeatureMatrixModel cfFeatureMatrixModel, Exception e) {
						logout_dfd.resolve();
						// As on login, the promise resolves before the event is posted.
						EVENT_BUS.post(new UserLogoutEvent());
					}
				});
			}
		}).fail(new FailDelegation<Exception>(logout_dfd));

		return logout_dfd.promise();
	}

	/** sets the logout listener. When the user is logged out by {@link #logout()} this listener will be called.
	 *
	 * @param logoutListener the logout listener
	 */
	public void setLogoutListener(LogoutListener logoutListener) {
		this.logoutListener = logoutListener;
	}

	private Promise<CFActingUserInfoModel, Exception, Void> fetchSpecialInfo() {
		// The cache promise itself is returned, so callers wait on the same request.
		// specialUserInfo is only set once it resolves and stays null until then.
		return CacheController.getInstance().get(CFActingUserInfoModel.class, getModel().getId()).done(new DoneCallback<CFActingUserInfoModel>() {
			@Override
			public void onDone(CFActingUserInfoModel cfActingUserInfoModel) {
				specialUserInfo = cfActingUserInfoModel;
			}
		});
	}

	/** returns special user information. This field is filled, when an instance of this object is returned from {@link #createFromCurrentSession()} or {@link #createFromLogin(String, String)}
	 *
	 * @return the special user info model
	 */
	public CFActingUserInfoModel getSpecialUserInfo() {
		return specialUserInfo;
	}

	/** Deletes the account. Only Cyreno accounts can be deleted; afterwards the user is logged out.
	 *
	 * @param password the users current password
	 * @return a promise, resolved when the account was deleted
	 */
	public Promise<Void, Exception, Void> deleteAccount(String password) {
		SimpleDeferred dfd = new SimpleDeferred();
		// Other user types are rejected at once, without any request being made.
		if (getModel().getData().getUserType() != CFUserBasicInfo.USER_TYPES.SD) {
			dfd.reject(new Exception("only Cyreno accounts can be deleted"));
		} else {
			final DeleteAccountCall call = new DeleteAccountCall(password);
			call.get().done(new DoneCallback<ApiHttpResponse>() {
				@Override
				public void onDone(ApiHttpResponse apiHttpResponse) {
					// the account is gone, so log out the current acting user
					CFActingUser.this.logout();
					dfd.resolve();
				}
			}).fail(new LogoutFailCallback() {
				@Override
				public void onFail(Exception e) {
					// The super call logs out first if the failure is an expired login, and only
					// then is the promise rejected.
					super.onFail(e);
					dfd.reject(e);
				}
			});
		}
		return dfd.promise();
	}

	public UserPreferencesManager getPreferencesManager() {
		// A new manager is created on every call. No state is kept between calls.
		return new UserPreferencesManager(this, applicationContext);
	}

	public SocialMediaServicesManager getSocialMediaServicesManager() {
		return new SocialMediaServicesManager(this);
	}

	public InformationManger getInformationManger() {
		return new InformationManger(this);
	}

	/**
	 * Subscribers that register for this base type receive both login and logout events.
	 */
	public static class UserLoginStateEvent {
		boolean loggedIn;

		public UserLoginStateEvent(boolean loggedIn) {
			this.loggedIn = loggedIn;
		}

		public boolean isLoggedIn() {
			return loggedIn;
		}
	}

	public static class UserLoginEvent extends UserLoginStateEvent {
		private CFUserModel user;

		public UserLoginEvent(CFUserModel user) {
			super(true);
			this.user = user;
		}

		public CFUserModel getUser() {
			return user;
		}
	}

	public static class UserLogoutEvent extends UserLoginStateEvent {
		public UserLogoutEvent() {
			super(false);
		}
	}

	/**
	 * Only an expired login leads to a logout. Every other failure is left to the caller.
	 */
	private class LogoutFailCallback implements FailCallback<Exception> {
		@Override
		public void onFail(Exception e) {
			if (e instanceof UserLoginExpiredException) {
				CFActingUser.this.logout();
			}
		}
	}

	public interface LogoutListener {
		public void onLogout();
	}
}
