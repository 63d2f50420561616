package com.quararex.box.data
