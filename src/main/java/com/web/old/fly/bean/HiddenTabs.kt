package com.web.old.fly.bean

//小学：primary，初中：middle，高中：high
data class HiddenTabs(
    val school_primary:List<String> = emptyList(),
    val school_middle:List<String> = emptyList(),
    val school_high:List<String> = emptyList()
)
