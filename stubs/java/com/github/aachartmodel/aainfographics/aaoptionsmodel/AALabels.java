package com.github.aachartmodel.aainfographics.aaoptionsmodel;

public class AALabels {
}
