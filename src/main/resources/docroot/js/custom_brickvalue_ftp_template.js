// chart of the values of brick {IDTOREPLACE}
var data_brickvalues_{IDTOREPLACE} = {DATA_BRICKVALUES_JSON};
