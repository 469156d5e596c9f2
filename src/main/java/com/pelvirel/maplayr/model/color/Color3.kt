package com.pelvirel.maplayr.model.color

/** An RGB colour, each channel 0..1. */
data class Color3(val red: Float, val green: Float, val blue: Float)
