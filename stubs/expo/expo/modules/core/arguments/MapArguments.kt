// Stand-in for expo-modules-core's MapArguments: the options that RNSecureStorage hands to the
// secure store. This stand-in's store reads no option.
package expo.modules.core.arguments

class MapArguments(map: Map<String, Any>)
