/* Stand-in for the player vendor's native base library (libmg20pbase.so), which
 * MovieApplication.onCreate loads. It is empty: no code here calls into it. */
