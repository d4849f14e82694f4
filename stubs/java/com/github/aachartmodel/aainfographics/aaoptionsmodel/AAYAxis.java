package com.github.aachartmodel.aainfographics.aaoptionsmodel;

public class AAYAxis {
}
