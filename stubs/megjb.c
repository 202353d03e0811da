/* Stand-in for libmegjb, the billing SDK's native library: an empty shared library that
   CmgameApplication can load. The build compiles it with gcc for the machine it runs on. */
