// Stand-in for expo-modules-core's Promise (the npm package is source for a React Native build): a
// Java interface, as there, with only the members that ExpoPromise overrides.
package expo.modules.core;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message, Throwable e);
}
