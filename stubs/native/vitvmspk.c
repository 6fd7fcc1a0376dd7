// Stand-in for the native library libvitvmspk: only loaded; the MSPK arbiter itself is the Java stand-in com.iflytek.xiri.mspk.MSPK.
