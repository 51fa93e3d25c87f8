// Stand-in for the loader of a native library that is absent: MainActivity's methods have Kotlin
// bodies, so there is nothing to load.
package np.dcc.protect

object EntryPoint {
    fun stub(id: Int) {
    }
}
