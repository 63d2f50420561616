// Stand-in for the HJ ads SDK's reward verification result (com.hzhj.openads).
package com.hzhj.openads

class HJRewardVerify(val isReward: Boolean, val errorMsg: String)
