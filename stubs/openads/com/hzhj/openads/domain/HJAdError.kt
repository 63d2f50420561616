// Stand-in for the HJ ads SDK's error (com.hzhj.openads.domain).
package com.hzhj.openads.domain

class HJAdError(val code: Int, val msg: String)
