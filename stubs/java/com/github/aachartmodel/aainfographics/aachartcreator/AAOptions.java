package com.github.aachartmodel.aainfographics.aachartcreator;

public class AAOptions {
}
