{
  "code": 0,
  "data": {
    "region_id": "110000"
  }
}
