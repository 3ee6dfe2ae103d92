/*
 * Static pass-through wrappers that run each ResourcesProvider method inside Sync.runOnUIThread
 * and hand its return value back to the caller. Every method follows the same order: build a
 * Profiler labelled with the provider method's name, wrap the provider call in an anonymous
 * Sync.Func, pass that with RuntimeException.class and the profiler to Sync.runOnUIThread, then
 * log the arguments through the profiler and return the result. The class keeps no state besides
 * the shared logger, and the provider is supplied on every call, so one class serves any number of
 * provider instances.
 */
package com.brasavo.smarty.sdk;

import android.graphics.drawable.Drawable;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static members, and each method takes the target provider as its first argument
 * instead of storing it.
 */
public class ResourcesProviderSync {
	/**
	 * Named after ResourcesProvider rather than this class, so these entries are filed under that
	 * logger name; its trace level also decides the flag given to every Profiler.
	 */
	public static final Logger logger = LoggerFactory.getLogger(ResourcesProvider.class);

	/**
	 * Even Object's equals is routed through runOnUIThread; the Boolean produced by the Func is
	 * unboxed on return, so the caller gets the provider's own equals answer.
	 */
	public static boolean equals(final ResourcesProvider provider, final java.lang.Object other) {
		// The label is the provider method's name, not this class's, and the second argument
		// records whether trace logging is enabled at the moment of the call.
		final Profiler profiler = new Profiler("ResourcesProvider.equals", logger.isTraceEnabled());
		// Parameters are final so the anonymous Func can capture them; the provider call runs
		// wherever Sync.runOnUIThread invokes apply, not on this line.
		Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
			@Override public Boolean apply() {
				return provider.equals(other);
			}
		}, RuntimeException.class, profiler);
		// Logging comes after the call, so it runs only when runOnUIThread returns normally; the
		// arguments are logged, not the result, using SLF4J's {} placeholder style.
		profiler.log(logger, "arg0: {}", other);
		return result;
	}

	/**
	 * The Drawable is returned exactly as the provider gives it; this wrapper adds nothing beyond
	 * routing and logging.
	 */
	public static Drawable getAvatarAlphaMaskDrawable(final ResourcesProvider provider, final ResourceSize size) {
		final Profiler profiler = new Profiler("ResourcesProvider.getAvatarAlphaMaskDrawable", logger.isTraceEnabled());
		Drawable result = Sync.runOnUIThread(new Sync.Func<Drawable, RuntimeException>() {
			@Override public Drawable apply() {
				return provider.getAvatarAlphaMaskDrawable(size);
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", size);
		return result;
	}

	/**
	 * The Integer from the Func is unboxed when returned as int; every int-returning wrapper in
	 * this class does the same.
	 */
	public static int getAvatarAlphaMaskResId(final ResourcesProvider provider, final ResourceSize size) {
		final Profiler profiler = new Profiler("ResourcesProvider.getAvatarAlphaMaskResId", logger.isTraceEnabled());
		Integer result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
			@Override public Integer apply() {
				return provider.getAvatarAlphaMaskResId(size);
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", size);
		return result;
	}

	/**
	 * The profile is forwarded unchanged and logged as arg0 after the color has been computed.
	 */
	public static int getAvatarDominantColor(final ResourcesProvider provider, final UserProfile profile) {
		final Profiler profiler = new Profiler("ResourcesProvider.getAvatarDominantColor", logger.isTraceEnabled());
		Integer result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
			@Override public Integer apply() {
				return provider.getAvatarDominantColor(profile);
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", profile);
		return result;
	}


	/**
	 * With no arguments the closing log call takes no format string; the other parameterless
	 * wrappers here follow the same pattern.
	 */
	public static int getAvatarForAIPlayerDominantColor(final ResourcesProvider provider) {
		final Profiler profiler = new Profiler("ResourcesProvider.getAvatarForAIPlayerDominantColor", logger.isTraceEnabled());
		Integer result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
			@Override public Integer apply() {
				return provider.getAvatarForAIPlayerDominantColor();
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
		return result;
	}

	/**
	 * Same shape as the other size-based wrappers: one Func, one logged argument, result returned
	 * untouched.
	 */
	public static Resource getAvatarForAIPlayerResource(final ResourcesProvider provider, final ResourceSize size) {
		final Profiler profiler = new Profiler("ResourcesProvider.getAvatarForAIPlayerResource", logger.isTraceEnabled());
		Resource result = Sync.runOnUIThread(new Sync.Func<Resource, RuntimeException>() {
			@Override public Resource apply() {
				return provider.getAvatarForAIPlayerResource(size);
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", size);
		return result;
	}


	public static int getAvatarForOfflineUsageDominantColor(final ResourcesProvider provider) {
		final Profiler profiler = new Profiler("ResourcesProvider.getAvatarForOfflineUsageDominantColor", logger.isTraceEnabled());
		Integer result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
			@Override public Integer apply() {
				return provider.getAvatarForOfflineUsageDominantColor();
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
		return result;
	}

	public static Resource getAvatarForOfflineUsageResource(final ResourcesProvider provider, final ResourceSize size) {
		final Profiler profiler = new Profiler("ResourcesProvider.getAvatarForOfflineUsageResource", logger.isTraceEnabled());
		Resource result = Sync.runOnUIThread(new Sync.Func<Resource, RuntimeException>() {
			@Override public Resource apply() {
				return provider.getAvatarForOfflineUsageResource(size);
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", size);
		return result;
	}

	/**
	 * The drawable form of the mask; its resource-id counterpart below follows the same routing.
	 */
	public static Drawable getAvatarMaskDrawable(final ResourcesProvider provider, final ResourceSize size) {
		final Profiler profiler = new Profiler("ResourcesProvider.getAvatarMaskDrawable", logger.isTraceEnabled());
		Drawable result = Sync.runOnUIThread(new Sync.Func<Drawable, RuntimeException>() {
			@Override public Drawable apply() {
				return provider.getAvatarMaskDrawable(size);
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", size);
		return result;
	}

	public static int getAvatarMaskResId(final ResourcesProvider provider, final ResourceSize size) {
		final Profiler profiler = new Profiler("ResourcesProvider.getAvatarMaskResId", logger.isTraceEnabled());
		Integer result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
			@Override public Integer apply() {
				return provider.getAvatarMaskResId(size);
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", size);
		return result;
	}

	/**
	 * The two arguments are logged in parameter order as arg0 and arg1, the same order in which
	 * they are passed to the provider.
	 */
	public static Resource getAvatarResource(final ResourcesProvider provider, final UserProfile profile, final ResourceSize size) {
		final Profiler profiler = new Profiler("ResourcesProvider.getAvatarResource", logger.isTraceEnabled());
		Resource result = Sync.runOnUIThread(new Sync.Func<Resource, RuntimeException>() {
			@Override public Resource apply() {
				return provider.getAvatarResource(profile, size);
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}, arg1: {}", profile, size);
		return result;
	}

	public static Drawable getBuddyStateAvatarAlphaMaskDrawable(final ResourcesProvider provider, final ResourceSize size) {
		final Profiler profiler = new Profiler("ResourcesProvider.getBuddyStateAvatarAlphaMaskDrawable", logger.isTraceEnabled());
		Drawable result = Sync.runOnUIThread(new Sync.Func<Drawable, RuntimeException>() {
			@Override public Drawable apply() {
				return provider.getBuddyStateAvatarAlphaMaskDrawable(size);
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", size);
		return result;
	}

	public static int getBuddyStateAvatarAlphaMaskResId(final ResourcesProvider provider, final ResourceSize size) {
		final Profiler profiler = new Profiler("ResourcesProvider.getBuddyStateAvatarAlphaMaskResId", logger.isTraceEnabled());
		Integer result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
			@Override public Integer apply() {
				return provider.getBuddyStateAvatarAlphaMaskResId(size);
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", size);
		return result;
	}

	public static Drawable getBuddyStateAvatarMaskDrawable(final ResourcesProvider provider, final ResourceSize size) {
		final Profiler profiler = new Profiler("ResourcesProvider.getBuddyStateAvatarMaskDrawable", logger.isTraceEnabled());
		Drawable result = Sync.runOnUIThread(new Sync.Func<Drawable, RuntimeException>() {
			@Override public Drawable apply() {
				return provider.getBuddyStateAvatarMaskDrawable(size);
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", size);
		return result;
	}

	public static int getBuddyStateAvatarMaskResId(final ResourcesProvider provider, final ResourceSize size) {
		final Profiler profiler = new Profiler("ResourcesProvider.getBuddyStateAvatarMaskResId", logger.isTraceEnabled());
		Integer result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
			@Override public Integer apply() {
				return provider.getBuddyStateAvatarMaskResId(size);
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", size);
		return result;
	}

	/**
	 * All three arguments go to the provider unchanged; the primitive online flag is autoboxed
	 * only when handed to the log call.
	 */
	public static Drawable getBuddyStateDrawable(final ResourcesProvider provider, final boolean online, final UserState state, final ResourceSize size) {
		final Profiler profiler = new Profiler("ResourcesProvider.getBuddyStateDrawable", logger.isTraceEnabled());
		Drawable result = Sync.runOnUIThread(new Sync.Func<Drawable, RuntimeException>() {
			@Override public Drawable apply() {
				return provider.getBuddyStateDrawable(online, state, size);
			}
		}, RuntimeException.class, profiler);
		// Placeholders map positionally: arg0 is online, arg1 the state, arg2 the size.
		profiler.log(logger, "arg0: {}, arg1: {}, arg2: {}", online, state, size);
		return result;
	}

	/**
	 * Returns the provider's String directly; the name is produced by the provider, not here.
	 */
	public static String getBuddyStateName(final ResourcesProvider provider, final boolean online, final UserState state) {
		final Profiler profiler = new Profiler("ResourcesProvider.getBuddyStateName", logger.isTraceEnabled());
		String result = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
			@Override public String apply() {
				return provider.getBuddyStateName(online, state);
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}, arg1: {}", online, state);
		return result;
	}

	public static int getBuddyStateResId(final ResourcesProvider provider, final boolean online, final UserState state, final ResourceSize size) {
		final Profiler profiler = new Profiler("ResourcesProvider.getBuddyStateResId", logger.isTraceEnabled());
		Integer result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
			@Override public Integer apply() {
				return provider.getBuddyStateResId(online, state, size);
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}, arg1: {}, arg2: {}", online, state, size);
		return result;
	}

	/**
	 * The list is returned as the provider gives it, without being copied by this wrapper.
	 */
	public static List<String> getCountriesNames(final ResourcesProvider provider) {
		final Profiler profiler = new Profiler("ResourcesProvider.getCountriesNames", logger.isTraceEnabled());
		List<String> result = Sync.runOnUIThread(new Sync.Func<List<String>, RuntimeException>() {
			@Override public List<String> apply() {
				return provider.getCountriesNames();
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
		return result;
	}

	/**
	 * idx is a boxed Integer passed through as is, so a null index reaches the provider unchanged.
	 */
	public static String getCountryCodeByIdx(final ResourcesProvider provider, final Integer idx) {
		final Profiler profiler = new Profiler("ResourcesProvider.getCountryCodeByIdx", logger.isTraceEnabled());
		String result = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
			@Override public String apply() {
				return provider.getCountryCodeByIdx(idx);
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", idx);
		return result;
	}

	/**
	 * Returns a boxed Integer, so unlike the int wrappers nothing is unboxed here and a null from
	 * the provider reaches the caller.
	 */
	public static Integer getCountryIdxByCountryCode(final ResourcesProvider provider, final String countryCode) {
		final Profiler profiler = new Profiler("ResourcesProvider.getCountryIdxByCountryCode", logger.isTraceEnabled());
		Integer result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
			@Override public Integer apply() {
				return provider.getCountryIdxByCountryCode(countryCode);
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", countryCode);
		return result;
	}

	/**
	 * The country code string is forwarded unchanged and logged after the lookup finishes.
	 */
	public static String getCountryName(final ResourcesProvider provider, final String countryCode) {
		final Profiler profiler = new Profiler("ResourcesProvider.getCountryName", logger.isTraceEnabled());
		String result = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
			@Override public String apply() {
				return provider.getCountryName(countryCode);
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", countryCode);
		return result;
	}

	/**
	 * gender is a boxed Integer, so a null value is forwarded to the provider as is.
	 */
	public static String getGenderName(final ResourcesProvider provider, final Integer gender) {
		final Profiler profiler = new Profiler("ResourcesProvider.getGenderName", logger.isTraceEnabled());
		String result = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
			@Override public String apply() {
				return provider.getGenderName(gender);
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", gender);
		return result;
	}

	/**
	 * avatarId and size are both logged, in the same order in which they are passed to the
	 * provider.
	 */
	public static Resource getLocalAvatarResource(final ResourcesProvider provider, final String avatarId, final ResourceSize size) {
		final Profiler profiler = new Profiler("ResourcesProvider.getLocalAvatarResource", logger.isTraceEnabled());
		Resource result = Sync.runOnUIThread(new Sync.Func<Resource, RuntimeException>() {
			@Override public Resource apply() {
				return provider.getLocalAvatarResource(avatarId, size);
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}, arg1: {}", avatarId, size);
		return result;
	}


	/**
	 * n is a primitive int forwarded unchanged; any limits on it are up to the provider.
	 */
	public static List<Integer> getNUniqueAvatarDominantColors(final ResourcesProvider provider, final int n) {
		final Profiler profiler = new Profiler("ResourcesProvider.getNUniqueAvatarDominantColors", logger.isTraceEnabled());
		List<Integer> result = Sync.runOnUIThread(new Sync.Func<List<Integer>, RuntimeException>() {
			@Override public List<Integer> apply() {
				return provider.getNUniqueAvatarDominantColors(n);
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger, "arg0: {}", n);
		return result;
	}

	/**
	 * Like equals and toString, Object's hashCode is also routed through runOnUIThread and unboxed
	 * on return.
	 */
	public static int hashCode(final ResourcesProvider provider) {
		final Profiler profiler = new Profiler("ResourcesProvider.hashCode", logger.isTraceEnabled());
		Integer result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
			@Override public Integer apply() {
				return provider.hashCode();
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
		return result;
	}

	/**
	 * Returns nothing, so the Func is typed Void and the value returned by runOnUIThread is
	 * discarded.
	 */
	public static void notify(final ResourcesProvider provider) {
		final Profiler profiler = new Profiler("ResourcesProvider.notify", logger.isTraceEnabled());
		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override public Void apply() {
				// Object.notify requires holding the provider's monitor or it throws
				// IllegalMonitorStateException; the lock is taken on whichever thread runs apply.
				synchronized (provider) { provider.notify(); }
				// Void has no instances, so null is the only value apply can return.
				return null;
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
	}

	public static void notifyAll(final ResourcesProvider provider) {
		final Profiler profiler = new Profiler("ResourcesProvider.notifyAll", logger.isTraceEnabled());
		Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
			@Override public Void apply() {
				// Same monitor rule as notify, but this wakes every thread waiting on the
				// provider's monitor instead of a single one.
				synchronized (provider) { provider.notifyAll(); }
				return null;
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
	}

	/**
	 * Even toString goes through runOnUIThread, so its text is produced by the provider inside
	 * apply.
	 */
	public static String toString(final ResourcesProvider provider) {
		final Profiler profiler = new Profiler("ResourcesProvider.toString", logger.isTraceEnabled());
		String result = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
			@Override public String apply() {
				return provider.toString();
			}
		}, RuntimeException.class, profiler);
		profiler.log(logger);
		return result;
	}

}
