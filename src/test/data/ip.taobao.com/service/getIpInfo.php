{"data": {"region_id": "310000"}}
