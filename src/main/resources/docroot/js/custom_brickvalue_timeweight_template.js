// time weighted probability of reading value ${BucketCategory} of brick {IDTOREPLACE}
var timeweight_${BrickKey} = { category: ${BucketCategory}, totalcount: ${TotalCount}, categorycount: ${CategoryCount}, ratio: ${CategoryRatio}, data: ${jsondata} };
